/*
 * A RectTx whose no-argument constructor names it "Listener" and which has its own Parcelable
 * creator.
 */
package mie_u.mach.robot.shape;

import android.os.Parcel;
import android.os.Parcelable;

public class Listener extends RectTx {
    public static final Parcelable.Creator<Listener> CREATOR = new Parcelable.Creator<Listener>() {
        @Override
        public Listener createFromParcel(Parcel in) {
            return new Listener(in);
        }

        @Override
        public Listener[] newArray(int size) {
            return new Listener[size];
        }
    };

	//コンストラクタ
	public Listener() {
		super();
		this.name = "Listener";
	}
	// プライベートコンストラクタ
    private Listener(Parcel in) {
        // All state, including name, comes from the parcel.
        readFromParcel(in);
    }
}
