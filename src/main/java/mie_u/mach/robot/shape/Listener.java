package mie_u.mach.robot.shape;

public class Listener extends RectTx {
	//コンストラクタ
	public Listener() {
		super();
		// Differs from RectTx only in setting this shape name.
		this.name = "Listener";
	}
}
