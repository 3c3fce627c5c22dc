/*
 * A textured square that also carries sound parameters (file id, amplitude, frequency, sampling
 * rate, duration) and can be sent through a Parcel. The Parcel constructor reads the inherited
 * state first, then the five ints in the same order writeToParcel writes them.
 */
package mie_u.mach.robot.shape;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Soundsource extends RectTx
{
    public static final Parcelable.Creator<Soundsource> CREATOR = new Parcelable.Creator<Soundsource>() {
        @Override
        public Soundsource createFromParcel(Parcel in) {
            return new Soundsource(in);
        }

        @Override
        public Soundsource[] newArray(int size) {
            return new Soundsource[size];
        }
    };

	/**
	 * soundId and bufferId are not written to the Parcel, so a copy rebuilt from one has both at
	 * 0.
	 */
	public int soundId = 0;
	public int bufferId = 0;
	
	public int fileId = 0;
	public int amp  = 90;
	public int freq = 440;
	public int sampling = 22050;
	public int duration = 1;
	
	public Soundsource() {
		name = "Soundsource";
	}
	// プライベートコンストラクタ
    private Soundsource(Parcel in) {
    	Log.d(name, "Soundsource(Parcel in)");
        readFromParcel(in);
        
        fileId = in.readInt();
        amp  = in.readInt();
        freq = in.readInt();
        sampling = in.readInt();
        duration = in.readInt();
        
    }
   
    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
    	super.writeToParcel(out, flags);
    	out.writeInt(fileId);
    	out.writeInt(amp);
    	out.writeInt(freq);
    	out.writeInt(sampling);
    	out.writeInt(duration);
    }
}
