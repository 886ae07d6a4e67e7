/*
 * Enumerates baud rates: codigo is a short lookup code from "1" to "6", while getVelocidade
 * supplies the rate PortaSerial passes to the port. Unlike the other setting enums, it lists its
 * constants through values() instead of a fixed array, and its default is V1200.
 */
package evtevex.util.sms.comunicacao;

import evtevex.util.sms.utils.SmsEnum;

public enum Velocidade implements SmsEnum {
	
	V1200("1", 1200, "1200"),
	V2400("2", 2400, "2400"),
	V4800("3", 4800, "4800"),
	V9600("4", 9600, "9600"),
	V19200("5", 19200, "19200"),
	V115200("6", 115200, "115200");
	
	private String codigo;
	private Integer velocidade;
	private String descricao;
	
	Velocidade(String codigo, Integer velocidade, String descricao){
		this.codigo = codigo;
		this.velocidade = velocidade;
		this.descricao = descricao;
	}
	
	public static Velocidade[] getVelocidades(){
		return values();
	}
	
	public String getCodigo() {
		return codigo;
	}

	public Integer getVelocidade() {
		return velocidade;
	}

	public String getDescricao() {
		return descricao;
	}

	public Object getTextValue() {
		return getCodigo();
	}

	public static SmsEnum getTipoPadrao() {
		return V1200;
	}

	/**
	 * getTipo("6") returns V115200; a null or unknown code returns null.
	 */
	public SmsEnum getTipo(Object tipo) {
		String velocidade = (String) tipo;
		for(Velocidade v : values())
			if(v.getCodigo().equals(velocidade))
				return v;
		return null;
	};
	
	public String toString(){
		return getDescricao();
	}
}
