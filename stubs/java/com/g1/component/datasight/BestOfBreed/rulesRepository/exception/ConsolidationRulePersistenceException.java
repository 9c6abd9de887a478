// Stand-in for the best-of-breed repository's failure; a refused permission is its cause.
package com.g1.component.datasight.BestOfBreed.rulesRepository.exception;

public class ConsolidationRulePersistenceException extends Exception {

    public ConsolidationRulePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
