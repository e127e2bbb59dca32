package com.fenleren.android.conferencing.exceptions;

/**
 * ConferencingFacade exception.
 */
public class ConferencingFacadeException extends Exception {
   
   /**
    * Version of the serialized form; it has to change if the fields change in a way that breaks
    * deserializing instances written earlier.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Constructs a new ConferencingFacadeException with the specified detail message.
    * 
    * @param message - the detail message.
    */
   public ConferencingFacadeException(String message) {
      super(message);
   }

   /**
    * Constructs a new ConferencingFacadeException with the specified detail message and cause.
    * 
    * @param message - the detail message.
    * @param cause - the cause.
    */
   public ConferencingFacadeException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Constructs a new ConferencingFacadeException with the specified cause.
    * 
    * @param cause - the cause.
    */
   public ConferencingFacadeException(Throwable cause) {
      super(cause);
   }

}
