package evtevex.laboratorio.util.parsers;

import evtevex.util.Funcoes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class ParserUtil {
	/**
	 * Parse de CSV para listas
	 */
	public static List<List<String>> parserCsv(String csvTabela, String delimitadorDeCampo, String delimitadorDeTexto) {
		//parser CSV para Listas
		List<List<String>> linhas = new ArrayList<List<String>>();//se estou montando uma tabela		
		for (String linha : csvTabela.split("\n")) {
			List<String> campos = new ArrayList<String>();
			//linha nessa iteracao
			StringBuffer buf = new StringBuffer();
			boolean usaDelimitadorDeTexto = !Funcoes.textoVazio(delimitadorDeTexto);
			boolean foraDoTexto = true; //se estou fora de um bloco de texto
			for (int posicao = 0; posicao < linha.length(); posicao++) {
				Character caracter = linha.charAt(posicao);//caracter atual
				// Delimiters only match when they are one character long. With ; and ", the line
				// "a;b";c gives [a;b, c]. Characters outside quotes are kept too, and "" inside text
				// gives one quote.
				if (usaDelimitadorDeTexto) {
					if (caracter.toString().equals(delimitadorDeTexto) && !foraDoTexto && linha.startsWith(delimitadorDeTexto, posicao + 1)) buf.append(linha.charAt(++posicao));//aspas dobradas dentro do texto
					else if (caracter.toString().equals(delimitadorDeTexto)) 			foraDoTexto = !foraDoTexto;//neste caracter mudo de contexto
					else if (foraDoTexto && caracter.toString().equals(delimitadorDeCampo)) { campos.add(buf.toString());	buf.delete(0, buf.length()); }//encontrei em um local onde nao tem texto, fim do campo
					else buf.append(caracter);//junto o caracter para formar o campo
				}
				else {//nao ha texto e o caracter atual é o delimitador de campo, fecho o campo anterior
					if (caracter.toString().equals(delimitadorDeCampo)) { campos.add(buf.toString()); buf.delete(0, buf.length()); }
					else buf.append(caracter);//monto o valor de campo linear mente
				}
			}
			// An empty last field is not added, so "a;b;" gives [a, b].
			if (buf.length()>0) { campos.add(buf.toString()); buf.delete(0, buf.length()); }
			linhas.add(campos);//linhas já processada pronta para os ajustes
		}//for linhas
		return linhas;//devolvemos a lista parseada
	}
	
	public static int getNumeroLinhas(File file) {
		LineNumberReader lineRead = null;
		try {
			// The byte length is always at least the number of characters, so skip reaches the end
			// of the file.
			long tamanhoArquivo = file.length();
			BufferedReader in = new BufferedReader(new FileReader(file));
			lineRead = new LineNumberReader(in);
			lineRead.skip(tamanhoArquivo);
			// Counts line breaks plus one. An empty file gives 1, and "a\nb\n" gives 3.
			return (lineRead.getLineNumber()+1);
		} catch (IOException e) {
			// A missing or unreadable file gives 0.
			return 0;
		}
		finally {
			try {
				if (lineRead != null)
					lineRead.close();
			} 
			catch (IOException e) { e.printStackTrace(); }
		}
	}
	
}
