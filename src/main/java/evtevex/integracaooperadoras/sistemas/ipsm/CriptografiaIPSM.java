/*
 * Turns a password into the form sent by ComunicacaoIPSM.solicitarToken. It first applies a Caesar
 * shift over the printable range, then hex-encodes the shifted text's bytes. It has only static
 * methods and a private constructor.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import org.apache.commons.codec.binary.Hex;

public class CriptografiaIPSM {
	
	private CriptografiaIPSM(){
		//Construtor
	}

	/**
	 * Cifra de César que desloca cada caractere pela chave,
	 * voltando 94 posições enquanto passar de 126.
	 */
	public static String encriptarCesar(int chave, String texto){
		StringBuilder textoCifrado = new StringBuilder();
		int letraCifradaASCII;
		int tamanhoTexto = texto.length();

		for(int c=0;c<tamanhoTexto;c++){
			// With chave 3, 'a' (97) becomes 100, which is 'd'. '}' (125) becomes 128, which is
			// above 126, so it drops by 94 to 34, which is '"'.
			letraCifradaASCII = texto.charAt(c) + chave;
			while(letraCifradaASCII > 126){
				letraCifradaASCII -= 94;
			}
			textoCifrado.append((char) letraCifradaASCII);
		}
		return textoCifrado.toString();
	}

	public static String encodeHex(String senha){
        // getBytes uses the platform default charset, and each byte becomes two lowercase hex
        // digits, so "Ab" gives "4162".
        return Hex.encodeHexString(senha.getBytes());
	}
	
	public static String criptIPSM(int chave, String senha){
		return encodeHex(encriptarCesar(chave,senha));
	}
}
