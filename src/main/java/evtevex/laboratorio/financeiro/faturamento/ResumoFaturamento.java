/*
 * Accumulates billed amounts per sector, plus additional, discount and expense values, and renders
 * them as a fixed-width text table or an HTML table. adicionaSetor merges amounts that share a
 * sector code. The installment count given at construction is used only by the HTML version, which
 * also shows each value divided by it.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.util.Funcoes;

import java.util.ArrayList;

public class ResumoFaturamento {
	
	/**
	 * Kept in first-insertion order, which both renderings follow.
	 */
	ArrayList<DadosSetor> setores = new ArrayList<DadosSetor>();
	Double valorAdicional = 0.00d;
	Double valorDesconto = 0.00d;
	Double valorDespesa = 0.00d;
	/**
	 * Zero or a negative count makes the HTML installment column show 0.
	 */
	int qtdeParcelas = 0;
	
	public ResumoFaturamento(int qtdeParcelas) {
		this.qtdeParcelas = qtdeParcelas;
	}

	/**
	 * Example: adding (5, "Hemato", 10.0) and then (5, "Outro", 2.5) leaves one sector 5 worth
	 * 12.5 that keeps the first description.
	 */
	public void adicionaSetor(int codigo, String descricao, Double valor){
		DadosSetor setor = new DadosSetor(codigo, descricao, valor);
		int pos = this.achaSetor(setor);
		if(pos > -1){
			setores.get(pos).setValor(setores.get(pos).getValor() + setor.getValor());
		} else {
			setores.add(setor);
		}
	}

	/**
	 * Linear search by code using equals; it returns -1 when no sector matches.
	 */
	private int achaSetor(DadosSetor d){
		for(int i=0; i < setores.size(); i++){
			if(setores.get(i).getCodigo().equals(d.getCodigo())) return i;
		}
		return -1;
	}

	public Double getValorAdicional() {
		return valorAdicional;
	}

	public void setValorAdicional(Double valorAdicional) {
		this.valorAdicional = valorAdicional;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public Double getValorDespesa() {
		return valorDespesa;
	}

	public void setValorDespesa(Double valorDespesa) {
		this.valorDespesa = valorDespesa;
	}

	/**
	 * Each sector row holds the code padded to 4, the description padded to 50 and the value
	 * padded to 10, followed by three fixed lines for the other totals.
	 */
	public String getResumo() {
		StringBuilder buf = new StringBuilder();
		buf.append(Funcoes.preencheVazio("Cod", 4, 1));
		buf.append(" ").append(Funcoes.preencheVazio("Setor", 50, Funcoes.DIREITA));
		buf.append(" ").append(Funcoes.preencheVazio("Acumulado", 10, Funcoes.ESQUERDA));
		buf.append(" ").append(Funcoes.preencheVazio("Parcelado", 10, Funcoes.ESQUERDA));
		buf.append("\n");
		
		for(DadosSetor d : this.setores){
			buf.append(Funcoes.preencheVazio(String.valueOf(d.getCodigo()), 4, Funcoes.ESQUERDA));
			buf.append(" ").append(Funcoes.preencheVazio(d.getDescricao(), 50, Funcoes.DIREITA));
			buf.append(" ").append(Funcoes.preencheVazio(Funcoes.formataDecimal(d.getValor().doubleValue()), 10, Funcoes.ESQUERDA));
			buf.append("\n");
		}
		
		// Four spaces fill the 4-wide code column, so the labels line up under the sector
		// descriptions.
		buf.append("    ").append(Funcoes.preencheVazio("Valor adicional", 50, Funcoes.DIREITA));
		buf.append(" ").append(Funcoes.preencheVazio(Funcoes.formataDecimal(this.valorAdicional.doubleValue()), 10, Funcoes.ESQUERDA));
		buf.append("\n");
		
		buf.append("    ").append(Funcoes.preencheVazio("Valor desconto", 50, Funcoes.DIREITA));
		buf.append(" ").append(Funcoes.preencheVazio(Funcoes.formataDecimal(this.valorDesconto.doubleValue()), 10, Funcoes.ESQUERDA));
		buf.append("\n");
		
		buf.append("    ").append(Funcoes.preencheVazio("Valor despesa", 50, Funcoes.DIREITA));
		buf.append(" ").append(Funcoes.preencheVazio(Funcoes.formataDecimal(this.valorDespesa.doubleValue()), 10, Funcoes.ESQUERDA));
		buf.append("\n");
		
		return buf.toString();
	}
	
	/**
	 * Builds a table with an inline style; every row, including the three totals, adds a column
	 * with the value split across installments.
	 */
	public String getResumoHTML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<style>" +
				"  .fonte {" +
				"    font-family: Verdana, Arial, Helvetica, sans-serif, Dialog;" +
				"  }" +
				"</style>");
		buf.append("<table border='0' class='fonte'>");
		buf.append("<tr><td align='right'><b>").append(Funcoes.preencheVazio("Cod", 4, Funcoes.ESQUERDA));
		buf.append("</b></td><td><b>").append("Setor");
		buf.append("</b></td><td align='right'><b>").append("Acumulado");
		buf.append("</b></td><td align='right'><b>").append("Parcelado");
		buf.append("</b></td></tr>");
		
		for(DadosSetor d : this.setores){
			buf.append("<tr><td align='right'>").append(Funcoes.preencheVazio(String.valueOf(d.getCodigo()), 4, Funcoes.ESQUERDA));
			buf.append("</td><td>").append(d.getDescricao());
			buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(d.getValor().doubleValue()));
			// Example: 300.0 over 3 installments passes 100.0 to formataDecimal; the guard avoids
			// dividing by a zero count.
			buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(qtdeParcelas>0 ? (d.getValor().doubleValue()/qtdeParcelas) : 0));
			buf.append("</td></tr>");
		}
		
		buf.append("<tr><td>&nbsp;</td><td>").append("Valor adicional");
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(this.valorAdicional.doubleValue()));
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(qtdeParcelas>0 ? (this.valorAdicional.doubleValue()/qtdeParcelas) : 0));
		buf.append("</td></tr>");
		buf.append("<tr><td>&nbsp;</td><td>").append("Valor desconto");
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(this.valorDesconto.doubleValue()));
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(qtdeParcelas>0 ? (this.valorDesconto.doubleValue()/qtdeParcelas) : 0));
		buf.append("</td></tr>");
		buf.append("<tr><td>&nbsp;</td><td>").append("Valor despesa");
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(this.valorDespesa.doubleValue()));
		buf.append("</td><td align='right'>").append(Funcoes.formataDecimal(qtdeParcelas>0 ? (this.valorDespesa.doubleValue()/qtdeParcelas) : 0));
		buf.append("</td></tr>");
		
		buf.append("</table>");
		
		return buf.toString();
	}

}
