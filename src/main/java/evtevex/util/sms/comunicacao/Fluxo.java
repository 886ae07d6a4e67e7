/*
 * Enumerates flow-control modes. Unlike the numeric settings, codigo is a letter that PortaSerial
 * never parses, because it compares the constant itself: Software selects XON/XOFF both ways,
 * Hardware selects RTS/CTS, and Nenhum leaves flow control off.
 */
package evtevex.util.sms.comunicacao;

import evtevex.util.sms.utils.SmsEnum;

public enum Fluxo implements SmsEnum {
	
	Nenhum("N", "Nenhum"),
	Software("S", "Software"),
	Hardware("H", "Hardware");
	
	private String codigo;
	private String descricao;
	
	private static Fluxo[] fluxos = {Nenhum, Software, Hardware};
	
	Fluxo(String codigo, String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public static Fluxo[] getFluxos(){
		return fluxos;
	}
	
	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public Object getTextValue() {
		return getCodigo();
	}

	public static SmsEnum getTipoPadrao() {
		return Nenhum;
	}

	/**
	 * A null or unknown code returns null; getTipo("H") returns Hardware.
	 */
	public SmsEnum getTipo(Object tipo) {
		String fluxo = (String) tipo;
		for(Fluxo v : fluxos)
			if(v.getCodigo().equals(fluxo))
				return v;
		return null;
	};
	
	public String toString(){
		return getDescricao();
	}
}
