/*
 * Holds a face box in pixel coordinates together with the size of the picture it was found in. The
 * box can then be measured, rescaled to another picture size, turned into a string key and passed
 * through a Parcel. The four edges are public and mutable, while the picture size is fixed at
 * construction.
 */
package com.video.ritmo.tensor.face.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceRect implements Parcelable {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public final int picWidth;
    public final int picHeight;

    public float centerX() {
        return (left + right) / 2f;
    }

    public float centerY() {
        return (top + bottom) / 2f;
    }

    public FaceRect scale(int toWidth, int toHeight) {
        FaceRect rect = new FaceRect(toWidth, toHeight);
        // Maps each edge in proportion and truncates toward zero, e.g. left 50 in a 200-wide
        // picture scaled to 640 gives 50 / 200 * 640 = 160.
        rect.left = (int) (left * 1f / picWidth * toWidth);
        rect.top = (int) (top * 1f / picHeight * toHeight);
        rect.right = (int) (right * 1f / picWidth * toWidth);
        rect.bottom = (int) (bottom * 1f / picHeight * toHeight);
        return rect;
    }

    public int area() {
        return width() * height();
    }

    public int height() {
        return bottom - top;
    }

    public float areaRatio() {
        // Fraction of the picture the box covers, e.g. a 100x50 box in a 1000x500 picture gives
        // 5000 / 500000 = 0.01.
        return area() * 1f / pictureArea();
    }

    public int width() {
        return right - left;
    }

    public FaceRect(int pw, int ph) {
        picWidth = pw;
        picHeight = ph;
    }

    public int pictureArea() {
        return picWidth * picHeight;
    }

    public String toKey() {
        // Joins all six ints with underscores, so two rects share a key only when both the box and
        // the picture size match.
        return left + "_" + top + "_" + right + "_" + bottom + "_" + picWidth + "_" + picHeight;
    }

    @Override
    public String toString() {
        return "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", picWidth=" + picWidth + ", picHeight=" + picHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the order in which the Parcel constructor reads the
        // fields back.
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(picWidth);
        dest.writeInt(picHeight);
    }

    public FaceRect(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        right = in.readInt();
        bottom = in.readInt();
        picWidth = in.readInt();
        picHeight = in.readInt();
    }

    public static final Creator<FaceRect> CREATOR = new Creator<FaceRect>() {
        @Override
        public FaceRect createFromParcel(Parcel source) {
            return new FaceRect(source);
        }

        @Override
        public FaceRect[] newArray(int size) {
            return new FaceRect[size];
        }
    };
}
