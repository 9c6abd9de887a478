/*
 * Holds the best-of-breed repository entities behind one rule; the no-argument form starts with an
 * empty list, and the one-entity form starts with a list holding just that entity.
 */
package com.pb.spectrum.integration.matching.common;

import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The repository side of a best-of-breed rule: the repository rules it stands for.
 */
public class PrepareBOBRule {

    private List<BestOfBreedEntity> rules = new ArrayList<>();

    public PrepareBOBRule() {
    }

    public PrepareBOBRule(BestOfBreedEntity bestOfBreedEntity) {
        // Copying into an ArrayList keeps the list from getRules modifiable, which singletonList
        // alone would not be.
        this.rules = new ArrayList<>(Collections.singletonList(bestOfBreedEntity));
    }

    public List<BestOfBreedEntity> getRules() {
        return rules;
    }

    public void setRules(List<BestOfBreedEntity> rules) {
        this.rules = rules;
    }
}
