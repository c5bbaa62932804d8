// Stand-in for the brinofen platform's HiException (the maker's class, served by no registry).
package com.brinofen.exception;

public class HiException extends Exception {
}
