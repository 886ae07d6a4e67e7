package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;

public class BaseRecebimento {

	private Tipos tipo;
	private int frameNumber;
	private String data;
	private boolean finalFrame = false;
	private boolean checksumValido = false;

	public BaseRecebimento(String mensagem) {
		frameNumber = Integer.parseInt(mensagem.substring(1, 2));
		tipo = Tipos.getTipoById(mensagem.substring(2, 3));
		data = mensagem.substring(3, mensagem.length() - 5);
		String checksum = mensagem.substring(mensagem.length() - 4, mensagem.length() - 2);
		String checksumAlvo = Checksum.getChecksumMod256(mensagem.substring(1, mensagem.length() - 4));
		
		if (checksum.equals(checksumAlvo)) {
			checksumValido = true;
		}
		if(mensagem.charAt(mensagem.length() - 5) == '\u0003') {
			finalFrame = true;
		}
	}

	public boolean isChecksumValido() {
		return checksumValido;
	}
	public boolean isFinalFrame() {
		return finalFrame;
	}
	public Tipos getTipo() {
		return tipo;
	}
	public int getFrameNumber() {
		return frameNumber;
	}
	public String getData() {
		return data;
	}

}
