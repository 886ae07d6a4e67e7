/*
 * Builds line-based printer output, either written straight to a device file or collected for a
 * preview window. Call iniciaImpressao first to clear the lists and open the device stream, then
 * imprime, then finalizaImpressao, which closes the stream. Each finished line goes both into the
 * flat list linhas and into the current page of paginaPreview. When the count of finished lines
 * reaches qtdeLinhas, ejetar starts a new page.
 */
package evtevex.util.impressao.matricial.remover;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public class ImpressaoMatricial{
	
	private FileOutputStream os;
	private PrintStream ps;
	private String linhaTemp = "";
	private int qtdeLinhas=66,qtdeColunas=80;
	private String porta="/dev/lp0";
	private boolean ejetar=true;
	private int qtdePaginas=1,qtdeLinhasAtual=0;
	/**
	 * Holds, in order, each finished line with "\n" appended, the effect numbers from
	 * aplicarEfeito and the final form feed; Visualizar reprints from this list.
	 */
	private ArrayList linhas = new ArrayList();
	private boolean visualizar =false;
	private ArrayList paginaPreview = new ArrayList();//uma lista de DadosVisualizar por página
				
	public ImpressaoMatricial(){
	}
	
	public ImpressaoMatricial(int linhas,int colunas,String dispositivo){
		qtdeLinhas=linhas;
		qtdeColunas=colunas;
		porta=dispositivo;
	}
		
	
	public void setQtdeLinhas(int qtde){
		qtdeLinhas=qtde;
	}
	
	public void setQtdeColunas(int qtde){
		qtdeColunas=qtde;
	}
	
	public void setPorta(String dispositivo){
		porta=dispositivo;
	}
	
	public void setVisualizar(boolean val){
		visualizar = val;
	}		
	
	/**
	 * Opens the device even when visualizar is true, so the port must be openable for a preview as
	 * well.
	 */
	public void iniciaImpressao() throws FileNotFoundException{
		linhas.clear();
		paginaPreview.clear();
		paginaPreview.add(new ArrayList());
		os        = new FileOutputStream(porta);
		ps        = new PrintStream (os);
	}
	
	public void iniciaImpressao(String dispositivo) throws FileNotFoundException{
		porta=dispositivo;
		iniciaImpressao();
	}
	
	/**
	 * Needs iniciaImpressao to have run first, since ps is used on every path. In preview mode it
	 * opens the Visualizar window and writes nothing to the device.
	 */
	public void finalizaImpressao(){
		if(visualizar){
			Visualizar v = new Visualizar(paginaPreview,linhas);
			v.setSaltaUltima(ejetar);
			v.setPorta(porta);
			v.setLinhas(qtdeLinhas);
			v.setColunas(qtdeColunas);
			v.setVisible(true);
		}
		else if(ejetar){
			linhas.add("\f");
			ps.println("\f");
		}
		ps.close();
	}
	
	public void imprime(String texto){
		imprime(texto,false);
	}
	
	public void imprime(String texto,boolean saltaLinha){
		imprime(texto,saltaLinha,0);
	}
	
	public void imprime(String texto,boolean saltaLinha,int coluna){
		// Pads with spaces up to coluna before appending; for example, with linhaTemp of length 4
		// and coluna 10, repete gives 6 spaces, so texto starts at index 10.
		linhaTemp = linhaTemp+repete(" ",coluna-linhaTemp.length())+texto;
		if(saltaLinha){
			if(!visualizar)
				ps.println(linhaTemp);
			linhas.add(linhaTemp+"\n");
			((ArrayList)paginaPreview.get(qtdePaginas-1)).add(new DadosVisualizar(linhaTemp,0));
			qtdeLinhasAtual++;
			linhaTemp = "";
		}
		// The count changes only when saltaLinha is true; with 66 lines per page, the 66th
		// finished line calls ejetar, which resets the count to 0 and opens page 2.
		if(qtdeLinhasAtual==qtdeLinhas)
			ejetar();
	}
	
	/**
	 * Starts a new preview page and resets the line count. The form feed goes only to the device,
	 * not into linhas, and not in preview mode.
	 */
	public void ejetar(){
		qtdeLinhasAtual=0;
		qtdePaginas++;
		paginaPreview.add(new ArrayList());
		if(!visualizar)
			ps.print("\f");
		
	}
	
	public void setEjetaUltimaPagina(boolean ejetar){
		this.ejetar=ejetar;
	}
	
	/**
	 * Records the effect number only as text in linhas; it is not sent to the device or to the
	 * preview page.
	 */
	public void aplicarEfeito(int efeito){
		linhas.add(String.valueOf(efeito));
	}
	
	
	/**
	 * Appends copies of s until the length is at least n, so a longer s can overshoot n; when n is
	 * no more than s.length(), one copy of s is returned, e.g. repete(" ",0) gives " ".
	 */
	public String repete(String s,int n){
		String retorno = s;
		if(s.length()<n){
			while(true){
				if(retorno.length()>=n)
					break;
				retorno = retorno+s;
			}
		}
		return retorno;
	}
	
	public int getQtdeColunas(){
		return qtdeColunas;
	}

	public int getQtdeLinhas(){
		return qtdeLinhas;
	}

	public int getLinhaAtual(){
		return qtdeLinhasAtual;
	}

	public int getPaginaAtual(){
		return qtdePaginas;
	}

}
