/*
 * Turns a planet number into a display name. Numbers 1 to 9 map to fixed solar-system names;
 * higher numbers get a generated name built from cycling letter tables and suffixes, with a Roman
 * numeral appended once the index is large enough.
 */
package com.rendavex.minimine.models;

import com.rendavex.minimine.helpers.Utilities;

import java.util.Arrays;

public class Planet {

    public static String planetNameForPlanetNumber(int planetNumber) {
        String[] defaultPlanets = new String[]{"Earth", "Mercury", "Venus", "Mars", "Jupiter",
                "Saturn", "Uranus", "Neptune", "Pluto"};
        String name;

        // Needs planetNumber of at least 1, since 0 or below indexes the array at a negative
        // position and throws.
        if ((planetNumber - 1) < defaultPlanets.length) {
            name = defaultPlanets[planetNumber - 1];
        } else {
            // Planet 10 gives index 1, so doubledIndex 2 and adjustedIndex 3 pick V, A, S, G and
            // suffix "us"; index 1 also passes the leading-vowel test, gains E and ends as
            // "Evasgus".
            int index = planetNumber - defaultPlanets.length;

            String[] planetVowels = new String[] {"I", "A", "E", "O"};
            String[] planetConsonants = new String[] {"Z", "Y", "V", "T", "R", "P", "N", "M", "L", "K", "G", "D", "B"};
            String[] planetSuffixes = new String[] {"une", "us", "er", "uto", "urn", "uta"};

            String[] hardConsonants = new String[] {"B", "C", "D", "G", "K", "M", "N", "T", "V"};
            String[] softConsonants = new String[] {"H", "L", "R", "S", "Y", "Z"};

            // adjust for slower initial increment
            int doubledIndex = index * 2;
            int adjustedIndex = doubledIndex + 1 + (int) Math.floor((float) doubledIndex / planetConsonants.length);

            // first letter cycles consonants, second cycles vowels
            name = "" + planetConsonants[doubledIndex % planetConsonants.length];
            name += planetVowels[index % planetVowels.length];

            // third letter cycles one series while fourth cycles another, together giving some variety
            name += softConsonants[adjustedIndex % softConsonants.length];
            name += hardConsonants[adjustedIndex % hardConsonants.length];
            name += planetSuffixes[index % planetSuffixes.length];

            // some indices get a leading vowel
            if (index % 3 == 1 || (index % (1 + planetSuffixes.length)) == 1 && index - 1 != 1 && index + 1 != 1 || index % (1 + planetSuffixes.length) == 2) {
                name = planetVowels[(index + 1) % planetVowels.length] + name;
            }

            name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();

            // avoid matching one of our default planets!
            if (Arrays.asList(defaultPlanets).contains(name)) {
                name = "Nu" + name.toLowerCase();
            }

            // de-dup
            int duplicateCount = (int) Math.floor(index / 2028f);
            if (duplicateCount > 0) {
                duplicateCount += 1;
                name += "-" + Utilities.convertIntToRomanNumeral(duplicateCount);
            }
        }

        return name;
    }
}
