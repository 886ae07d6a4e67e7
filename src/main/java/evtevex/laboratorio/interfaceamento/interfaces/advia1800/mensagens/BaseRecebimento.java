package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;

public class BaseRecebimento {
	
	private Tipos tipo;
	private int frameNumber;
	private String data;
	private boolean finalFrame;
	private boolean checksumValido;
	
	public BaseRecebimento(final String mensagem) {
		finalFrame = false;
		checksumValido = false;
		
		frameNumber = Integer.parseInt(mensagem.substring(1, 2));
		tipo = Tipos.getTipoById(mensagem.substring(2, 3));
		data = mensagem.substring(3, mensagem.length()-5);
		final String checksum = mensagem.substring(mensagem.length()-4, mensagem.length()-2);
		final String checksumAlvo = Checksum.getChecksumMod256(mensagem.substring(1, mensagem.length()-4));
		if (checksum.equals(checksumAlvo)) {
			checksumValido = true;
		}
		// ETX marks the final frame
		if (mensagem.charAt(mensagem.length()-5) == '\u0003') {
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
