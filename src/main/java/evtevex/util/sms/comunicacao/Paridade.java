/*
 * Enumerates parity modes. PortaSerial parses codigo as an int and passes it straight to
 * setSerialPortParams, so 0, 1 and 2 must match the serial library's none, odd and even values.
 */
package evtevex.util.sms.comunicacao;

import evtevex.util.sms.utils.SmsEnum;

public enum Paridade implements SmsEnum {
	
	Nenhuma("0", "Nenhuma"),
	Impar("1", "Impar"),
	Par("2", "Par");
	
	private String codigo;
	private String descricao;
	
	private static Paridade[] paridades = {Nenhuma, Impar, Par};
	
	Paridade(String codigo, String descricao){
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public static Paridade[] getParidades(){
		return paridades;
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
		return Nenhuma;
	}

	/**
	 * A null or unrecognised code returns null; getTipo("2") returns Par.
	 */
	public SmsEnum getTipo(Object tipo) {
		String paridade = (String) tipo;
		for(Paridade v : paridades)
			if(v.getCodigo().equals(paridade))
				return v;
		return null;
	};
	
	public String toString(){
		return getDescricao();
	}
}
