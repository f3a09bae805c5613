// Stand-in for the face SDK's result bean (the SDK can't be had here): one detected face with its
// box in the detected image's pixels and the attributes FaceSdkWrapper maps.
package com.velvotec.bean;

import android.graphics.Rect;

public class FaceFeatures {
    public enum Race {
        Asian,
        Whites,
        Black,
        Indian,
        Other
    }

    public enum Gender {
        Male,
        Female
    }

    public final Rect box;
    public final Race race;
    public final Gender gender;
    public final int age;

    public FaceFeatures(Rect box, Race race, Gender gender, int age) {
        this.box = box;
        this.race = race;
        this.gender = gender;
        this.age = age;
    }
}
