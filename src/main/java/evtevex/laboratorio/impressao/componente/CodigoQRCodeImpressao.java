/*
 * Prints a QR code by delegating to its owner, which must be a CodigoQRCode. executar evaluates
 * this component's expression against the symbol table and writes the result text into the owner,
 * so the following paint shows the computed content. Call setTabelaSimbolos and setExpressao
 * first; without a table, executar does nothing.
 */
package evtevex.laboratorio.impressao.componente;

import evtevex.laboratorio.configurador.componente.CodigoQRCode;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CodigoQRCodeImpressao extends JComponent implements ComponenteImpressao{

	private Componente dono;
	private String expressao;
	private boolean imprimir;
	private TabelaSimbolos tabela;
	
	@Override
	public void setDono(Componente dono) {
		this.dono = dono;
	}

	@Override
	public Componente getDono() {
		return dono;
	}

	@Override
	public void setDimensoes(Rectangle rec) {
		if (dono != null) {
			dono.setDimensoes(rec);
		}
		setBounds(rec);
	}

	@Override
	public void setDimensoes(int esquerda, int topo, int largura, int altura) {
		setDimensoes(new Rectangle(esquerda, topo, largura, altura));
	}

	@Override
	public Rectangle getDimensoes() {
		if (dono != null) {
			return dono.getDimensoes();
		} else {
			return getBounds();
		}
	}

	@Override
	public Point getPosicao() {
		return getDimensoes().getLocation();
	}

	@Override
	public List<String> getLigacoes() {
		return new ArrayList<String>();
	}
	
	@Override
	public boolean imprimir() {
		return imprimir;
	}

	public void setExpressao(String expressao){
		this.expressao = expressao;
	}
	
	public String getExpressao(){
		return expressao;
	}
	
	@Override
	public String getNome() {
		return getName();
	}
	
	public void setImprimir(boolean imprimir) {
		this.imprimir = imprimir;
	}

	@Override
	public void pintar(Graphics g) {
		// The cast and the call need an owner of type CodigoQRCode. With no owner set, this call
		// fails instead of drawing anything.
		CodigoQRCode qrcode = (CodigoQRCode)getDono();
		qrcode.paint(g);
	}

	public void setTabelaSimbolos(TabelaSimbolos tabela){
		this.tabela = tabela;
	}
	
	/**
	 * The expression is evaluated with mode 0. A null result leaves the owner's content unchanged;
	 * otherwise the owner receives res.toString().
	 */
	public void executar(){
		if(tabela != null){
			Execucao exe = new Execucao(getExpressao(), tabela, 0);
			Object res = exe.resultadoExpressao();
			if(res != null){
				String retorno = res.toString();
				CodigoQRCode qrcode = (CodigoQRCode)getDono();
				qrcode.setExpressao(retorno);
			}
		}
	}
}
