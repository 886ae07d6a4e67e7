/*
 * Formats and colours each cell of a ModeloGridTable from other columns of the same row, whose
 * indexes are given to the constructor. Text comes from the value, with the delivery column shown
 * as a date and the exam value column as a decimal. Background is then picked by an ordered chain
 * of row states. The font turns italic when either label column is filled, and the text turns red
 * for urgent rows. The same component is set up again for every cell, so text, background, font
 * and foreground are assigned on every call.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class Renderizar extends DefaultTableCellRenderer {
	
	/**
	 * Model column indexes read for each cell. Of these, only valor and situacao are checked
	 * against -1 before use; the rest are read directly.
	 */
	private int
		colunaExterno = 0,
		colunaEntrega = 0,
		colunaEtqColeta = 0,
		colunaEtqTriagem = 0,
		colunaNaoFaturar = 0,
        colunaValorExame = -1,
        colunaDadosExames = -1,
		colunaSituacao = -1,
		colunaUrgente = -1,
		colunaCortesia = 0;
	
	/**
	 * Value the externo column is compared with to mark external-material rows.
	 */
	private String externo = "";

	public Renderizar(int coluna, String externo, int colunaEntrega, int colunaCortesia, int colunaEtqColeta, int colunaEtqTriagem, int colunaSituacao, int colunaNaoFaturar, int colunaUrgente, int colunaValorExame, int colunaDadosExames) {
		colunaExterno = coluna;
		this.colunaEntrega = colunaEntrega;
		this.externo = externo;
		this.colunaCortesia = colunaCortesia;
		this.colunaEtqColeta = colunaEtqColeta;
		this.colunaEtqTriagem = colunaEtqTriagem;
		this.colunaSituacao = colunaSituacao;
		this.colunaNaoFaturar = colunaNaoFaturar;
		this.colunaUrgente = colunaUrgente;
        this.colunaValorExame = colunaValorExame;
        this.colunaDadosExames = colunaDadosExames;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		ModeloGridTable m = (ModeloGridTable) table.getModel();


		setOpaque(true);

		// A null delivery date shows "Avisar" only when the access check for that code returns
		// false; otherwise the cell is blank.
		if (column == colunaEntrega) {
			if (value==null) {
				if (!Acesso.getAcesso(200500187L)) {
					this.setText("Avisar");
				} else {
					this.setText("");
				}
			} else {
				this.setText(Funcoes.formataData((Date) value));
			}
		} else {
			if (value==null) {
				this.setText("");			
			} else {
				this.setText(value.toString());
			}
		}

		// Replaces the text set above with the value formatted to
		// ParametrosGerais.getCasasPrecoExame() decimal places; the value must be a BigDecimal.
		if(colunaValorExame>-1) {
			if (column==colunaValorExame) {
				if (value!=null) {
					this.setText(Funcoes.formataDecimal(((BigDecimal) value).doubleValue(),ParametrosGerais.getCasasPrecoExame()));
				}
			}
		}

		// Sublinha linhas marcadas para nao faturar
		if(m.getValueAt(row, colunaNaoFaturar) != null && !Funcoes.textoVazio(m.getValueAt(row, colunaNaoFaturar).toString())){
			this.setText("<html><u>" + getText() + "</u></html>");
		}		

		String situacao = colunaSituacao>-1 && m.getValueAt(row, colunaSituacao) != null ? m.getValueAt(row, colunaSituacao).toString() : "";
		// This cast requires the nao-faturar column to hold Strings or null.
		String naoFaturar = (String)m.getValueAt(row, colunaNaoFaturar);
		
		// The order sets precedence: external material, then courtesy (any non-null value), then
		// situations A and N, then nao-faturar. Only unselected rows go on to check R, O and F, so
		// a selected row in those situations gets the table's selection colour.
		if (isSelected) {
			// The externo column must hold a non-null String in every row for this cast and
			// equals.
			if (((String) m.getValueAt(row, colunaExterno)).equals(externo)) {
				this.setBackground(Tipos.COR_MATERIAL_EXTERNO_SELECIONADO);
			} else if (m.getValueAt(row, colunaCortesia) != null) { // CORTESIA
				// Selected courtesy rows use cyan darkened by 50 through ScreenUtil.escurecerCor.
				this.setBackground(ScreenUtil.escurecerCor(Color.cyan, 50));
			} else if (situacao.equals("A")) {
				this.setBackground(ScreenUtil.escurecerCor(Tipos.COR_APENAS_FATURAMENTO[0],20));
			} else if (situacao.equals("N")) {
				this.setBackground(Tipos.COR_TRANSPORTE[0]);
			} else if (!Funcoes.textoVazio(naoFaturar)) {
				this.setBackground(table.getSelectionBackground());
				this.setText("<html><u>" + getText() + "</u></html>");
			} else {
				this.setBackground(table.getSelectionBackground());
			}
		} else {
			if (((String) m.getValueAt(row, colunaExterno)).equals(externo)) {
				this.setBackground(Tipos.COR_MATERIAL_EXTERNO);
			} else if (m.getValueAt(row, colunaCortesia) != null) {
				this.setBackground(Color.cyan);
			} else if (situacao.equals("A")) {
				this.setBackground(Tipos.COR_APENAS_FATURAMENTO[0]);
			} else if (situacao.equals("N")) {
				this.setBackground(Tipos.COR_TRANSPORTE[0]);
			} else if (!Funcoes.textoVazio(naoFaturar)) {
				this.setBackground(table.getBackground());
				this.setText("<html><u>" + getText() + "</u></html>");
			} else if (situacao.equals("R")) {
				this.setBackground(Tipos.COR_RECOLETA[0]);
			} else if (situacao.equals("O")) {
				this.setBackground(Tipos.COR_REPETICAO[0]);
			} else if (situacao.equals("F")) {
				this.setBackground(Tipos.COR_FALTA_MATERIAL[0]);
			} else {
				this.setBackground(table.getBackground());
			}
		}

		// Italic when either the coleta or the triagem label column has non-blank text.
		if ((m.getValueAt(row, colunaEtqColeta) != null && !Funcoes.textoVazio(m.getValueAt(row, colunaEtqColeta).toString())) ||
				(m.getValueAt(row, colunaEtqTriagem) != null && !Funcoes.textoVazio(m.getValueAt(row, colunaEtqTriagem).toString()))) {
			this.setFont(table.getFont().deriveFont(Font.ITALIC));
		} else {
			this.setFont(table.getFont());
		}
		
		// Only Boolean TRUE counts as urgent; red then wins over the white text used for situation
		// A.
		if( m.getValueAt(row, colunaUrgente) != null && m.getValueAt(row, colunaUrgente) instanceof Boolean &&
				((Boolean)m.getValueAt(row, colunaUrgente)).booleanValue()) {
			this.setForeground(Color.RED);
		} else {
			if (situacao.equals("A")) {
				this.setForeground(Color.WHITE);
			} else {
				this.setForeground(table.getForeground());
			}
		}

		return this;
	}

}
