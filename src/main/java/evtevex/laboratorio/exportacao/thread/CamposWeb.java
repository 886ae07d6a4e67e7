/*
 * Describes one named field with four properties: a type code from the seven constants, the field
 * name, whether it belongs to the primary key, and a flag that forces updating it.
 */
package evtevex.laboratorio.exportacao.thread;

public class CamposWeb {
	public static final int STRING = 1;	
	public static final int INTEGER = 2;
	public static final int DOUBLE = 3;
	public static final int DATE = 4;
	public static final int TIME = 5;
	public static final int BOOLEAN = 6;
	public static final int TIMESTAMP = 7;
	/**
	 * Both constructors overwrite this default of 1 (STRING), and neither checks that the code is
	 * between 1 and 7.
	 */
	private int tipoCampo = 1;
	private String nomeCampo;
	private boolean pk;
	private boolean forcarUpdate = false;
	
	/**
	 * Leaves forcarUpdate at false; only the four-argument form below sets it.
	 */
	public CamposWeb(int tipoCampo, String nomeCampo, boolean pk) {
		super();
		this.tipoCampo = tipoCampo;
		this.nomeCampo = nomeCampo;		
		this.pk = pk;
	}
	
	public CamposWeb(int tipoCampo, String nomeCampo, boolean pk, boolean forcarUpdate) {
		super();
		this.tipoCampo = tipoCampo;
		this.nomeCampo = nomeCampo;		
		this.pk = pk;
		this.forcarUpdate = forcarUpdate;
	}
	
	public int getTipoCampo() {
		return tipoCampo;
	}
	
	public String getNomeCampo() {
		return nomeCampo;
	}
	
	public boolean getPK() {
		return pk;
	}
	
	public boolean getForcarUpdate() {
		return forcarUpdate;
	}
	
}
