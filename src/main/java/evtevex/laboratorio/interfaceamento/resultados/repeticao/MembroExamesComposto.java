/*
 * Draws one row of the composite repeat screen as a Swing panel. The row shows the earlier value
 * in red, the repeat value with a border, their average, an editable final field pre-filled with
 * the repeat value, and a description label. The average is computed once, in the constructor,
 * from the two input strings. Callers read the row back through parametro and campoFinal: the data
 * key to write and the value to write.
 */
package evtevex.laboratorio.interfaceamento.resultados.repeticao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class MembroExamesComposto extends JPanel {
	
	JLabel repet = new JLabel();
	JLabel quali = new JLabel();
	JLabel media = new JLabel();
	CampoDigitacao campoFinal = new CampoDigitacao();
	JLabel quanti = new JLabel();
	JLabel desc = new JLabel();
	ExameMaterial exame;
	String parametro;
	
	
	//Cores dos campos
	public static final Color COR_VERMELHA = new Color(200, 0, 0);

	public static final Color COR_ACTIVE  = SystemColor.activeCaption;


	private static final int MARGEM = 15;  // Tamanho da margem
	private static final int ALTURA = 25;

	public MembroExamesComposto(ExameMaterial exame, String quantAnterior, String qualitativo, String quantRepeticao, String parametro) {
		montaMembro(exame, quantAnterior, qualitativo, quantRepeticao, parametro);
	}
	
	private void montaMembro(ExameMaterial exame, String quantAnterior, String qualitativo, String quantRepeticao, String parametro) {
		this.parametro = parametro;
		String quantMedia = "";
		// The average is shown only when both values are non-empty and pass Funcoes.isNumeric;
		// otherwise the media label stays empty.
		if(!Funcoes.textoVazio(quantAnterior) && !Funcoes.textoVazio(quantRepeticao) && Funcoes.isNumeric(quantAnterior) && Funcoes.isNumeric(quantRepeticao)) { 
			// A dot before a comma is read as a thousands separator and removed, so 1.234,5
			// becomes 1234,5; a dot at position 0 does not count.
			if(quantAnterior.toString().indexOf(".") > 0 && quantAnterior.toString().indexOf(",") > 0 && quantAnterior.toString().indexOf(".") < quantAnterior.toString().indexOf(",")) {
				quantAnterior = quantAnterior.replaceAll("\\.", "").trim();
			}
			if(quantRepeticao.toString().indexOf(".") > 0 && quantRepeticao.toString().indexOf(",") > 0 && quantRepeticao.toString().indexOf(".") < quantRepeticao.toString().indexOf(",")) {
				quantRepeticao = quantRepeticao.replaceAll("\\.", "").trim();
			}
			// Commas become decimal points before parsing. With 12,4 and 12,6 the sum is 25.0,
			// halved to 12.5, rounded HALF_UP to three places and formatted with the pattern
			// 0.000. Dividing by 2 always gives a terminating decimal, so divide cannot throw.
			BigDecimal b = new BigDecimal(quantAnterior.replaceAll(",", ".").trim());
			b = b.add(new BigDecimal(quantRepeticao.replaceAll(",", ".").trim()));
			b = b.divide(new BigDecimal(2));
			quantMedia = Funcoes.formataDecimal("0.000", b.setScale(3, RoundingMode.HALF_UP).doubleValue()); 
		}

		this.exame = exame;
		this.media.setText(quantMedia);
		getCampoFinal().setHorizontalAlignment(SwingConstants.CENTER);
		getCampoFinal().setValor(quantRepeticao);
		this.repet.setText(quantRepeticao);
		this.repet.setHorizontalAlignment(JLabel.CENTER);
		this.media.setHorizontalAlignment(JLabel.CENTER);
		
		this.quanti.setText(quantAnterior);
		this.quanti.setForeground(COR_VERMELHA);
		this.quanti.setHorizontalAlignment(JLabel.CENTER);
		this.repet.setBorder(BorderFactory.createLineBorder(COR_ACTIVE));
		this.quali.setText(qualitativo);
		this.quali.setHorizontalAlignment(JLabel.CENTER);
		
		setPreferredSize(new Dimension(500, ALTURA));
		setSize(new Dimension(500, ALTURA));
		// With no layout manager, the setBounds calls below fix the positions: four columns 80
		// pixels wide at x 2, 87, 172 and 257, then the description at 360.
		setLayout(null);
		add(this.quanti, null);
		add(this.repet, null);
		add(this.media, null);
		add(getCampoFinal(), null);
		add(this.desc, null);

		this.quanti.setBounds(2, 4, 80, 21);
		this.repet.setBounds(87, 4, 80, 21);
		this.media.setBounds(172, 4, 80, 21);
		getCampoFinal().setBounds(257, 4, 80, 21);
		this.desc.setBounds(360, 4, 250, 21);
		Statement st = Conexao.getStatement();
		// Shows the ExameMaterial's field label, which the hematology screen sets to the display
		// label or the raw key.
		this.desc.setText(exame.getCampoExame());
		Conexao.fecharStatement(st);
	}

	public String getExame() {
		return exame.getNomeExame();
	}

	public String getMaterial() {
		return String.valueOf(exame.getCodigoMaterial());
	}

	/**
	 * Returns the repeat label's text, the value passed as quantRepeticao.
	 */
	public String getQuanti() {
		return repet.getText();
	}
	
	/**
	 * Returns the earlier value shown in red, passed as quantAnterior.
	 */
	public String getRepet() {
		return quanti.getText();
	}

	public String getQuali() {
		return quali.getText();
	}		

	public String getParametro() {
		return this.parametro;
	}
	
	public CampoDigitacao getCampoFinal() {
		return campoFinal;
	}

}
