// Stand-in for Play Games, which no registry serves: achievements go nowhere.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
