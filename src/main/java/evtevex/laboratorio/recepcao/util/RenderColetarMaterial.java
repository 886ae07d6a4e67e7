/*
 * Draws each entry of a Swing list of collection requests as a new GridBagLayout panel of small
 * labels. getListCellRendererComponent casts the value to DadosRequisicao and fills rows from top
 * to bottom. The first row holds the code with an optional ID, the box and the in-collection
 * marker; the next holds the patient name and an optional social name. Then come optional
 * situation, ward/sector and birth date/sex rows, the waiting time, and a filler panel. The two
 * setters change the box text and the situation row for every later paint.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.laboratorio.recepcao.coletar.ColetarMaterial;
import evtevex.util.Funcoes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class RenderColetarMaterial extends JPanel implements ListCellRenderer {

	/**
	 * When true, any non-blank box is shown as "Em coleta" instead of "Box: <value>".
	 */
	private boolean ignorarBoxColeta = false;

	/**
	 * When true, a "Sit:" row is inserted after the name row, and every later row moves down by
	 * one.
	 */
	private boolean apresentarSituacao = false;

	/**
	 * One label instance is kept across calls and added to the new panel only when the request is
	 * flagged in collection.
	 */
	private JLabel labelColetar = new JLabel("EM COLETA");

	public RenderColetarMaterial() {

	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		DadosRequisicao dados = (DadosRequisicao) value;

		// A new panel is built on every call, so nothing from an earlier cell carries over except
		// labelColetar and the two flags.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// CODIGO
		c.weightx = 1;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// For example, code 123 with ID "A9" gives "123 / ID: A9"; a blank ID leaves just "123".
		StringBuilder buf = new StringBuilder(String.valueOf(dados.getCodigo()));
		if (!Funcoes.textoVazio(dados.getIdRequisicaoSalux())) {
			buf.append(" / ").append("ID: ").append(dados.getIdRequisicaoSalux());
		}
		p.add(criarJLabel(buf.toString()), c);
		
		labelColetar.setForeground(Color.GREEN);

		// EM COLETA
		c.gridx = 2;
		// Only Boolean TRUE counts; a null flag is treated as not in collection.
		if (dados.getEmColetaSalux() != null && dados.getEmColetaSalux()) {
			p.add(labelColetar, c);
		}
		// Visibility also depends on the ID, so a request flagged in collection but without an ID
		// adds the label hidden.
		labelColetar.setVisible(dados != null && !Funcoes.textoVazio(dados.getIdRequisicaoSalux()));
		
		// BOX
		c.gridy = 0;
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		// Width 60 instead of the default 80 keeps the box column narrower, and the label is added
		// even when empty so the column keeps its place.
		JLabel labelBox = criarJLabel("", 60);
		if (!Funcoes.textoVazio(dados.getBoxColeta())) {
			// The TEXTO_APENAS_CHAMADO marker or the ignore flag gives "Em coleta"; otherwise the
			// box value is shown.
			if (dados.getBoxColeta().equals(ColetarMaterial.TEXTO_APENAS_CHAMADO) || ignorarBoxColeta) {
				labelBox.setText("Em coleta");
			} else {
				if (!ignorarBoxColeta) {
					labelBox.setText("Box: " + dados.getBoxColeta());
				}
			}
		}
		p.add(labelBox, c);

		// NOME
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 1;
		// From here gridwidth is never set back to 1, so every later label spans at least two
		// columns.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		JLabel l = criarJLabel(dados.getPaciente());
		l.setFont(new Font(l.getFont().getName(), Font.BOLD, l.getFont().getSize()));
		p.add(l, c);
		
		if(null != dados.getNomeSocial()) {
			// Nome social
			c.gridx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			JLabel lNomeSocial = criarJLabel("Social: " + dados.getNomeSocial());
			lNomeSocial.setFont(new Font(lNomeSocial.getFont().getName(), Font.BOLD, lNomeSocial.getFont().getSize()));
			p.add(lNomeSocial, c);			
		}

		// SITUACAO
		if (apresentarSituacao) {
			// gridy only grows, so each optional row lands right under the previous one with no
			// empty rows between.
			c.gridy++;
			p.add(criarJLabel("Sit: " + dados.getSituacao()), c);
		}

		if (dados.isGHosp()) {
			// Ala
			c.gridy++;
			c.gridx = 0;
			p.add(criarJLabel("Ala: " + dados.getAla()), c);
			// Setor
			c.gridx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			p.add(criarJLabel("Setor: " + dados.getSetor()), c);
			c.gridx = 0;
		}

		if (!Funcoes.textoVazio(dados.getIdRequisicaoSalux())) {
			// Data nascimento
			c.gridy++;
			c.gridx = 0;
			StringBuilder dataNascimento = new StringBuilder()
					.append("DN: ").append(Funcoes.formataData(dados.getDataNascimento()));
			p.add(criarJLabel(dataNascimento.toString()), c);
			// Sexo
			c.gridx = 1;
			c.gridwidth = GridBagConstraints.REMAINDER;
			StringBuilder sexo = new StringBuilder()
					.append("Sexo: ").append(dados.getSexo());
			p.add(criarJLabel(sexo.toString()), c);
			c.gridx = 0;
		}

		// TEMPO
		c.gridy++;
		// Minutes from getDataParaTempo to now. A missing date gives 0, and a negative count is
		// clamped to 0.
		int tempoEspera = 0;
		if (dados.getDataParaTempo() != null) {
			tempoEspera = Funcoes.diferencaEmMinutos(dados.getDataParaTempo(), new Date());
		}
		if (tempoEspera < 0) {
			tempoEspera = 0;
		}
		
		if(null != dados.getNomeSocial()) {
			c.gridx = 0;
			p.add(criarJLabel("Tempo de espera: " 
					+ (tempoEspera < 60 ? tempoEspera + " minuto(s)" : tempoEspera / 60 + " hora(s)")), c);
		} else {
			// Under 60 minutes the count is shown in minutes, otherwise in whole hours by integer
			// division: 135 minutes reads "2 hora(s)".
			p.add(criarJLabel("Tempo de espera: " 
					+ (tempoEspera < 60 ? tempoEspera + " minuto(s)" : tempoEspera / 60 + " hora(s)")), c);
		}
		

		// An empty filler with weighty 1 takes the leftover height and pushes all labels to the
		// top of the cell.
		c.weighty = 1;
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		p.add(new JPanel(), c);

		// Opaque only when selected, so the selection background shows only on the selected entry.
		p.setOpaque(isSelected);
		p.setBackground(list.getSelectionBackground());

		return p;

	}

	private JLabel criarJLabel(String texto) {
		return criarJLabel(texto, 80);
	}

	/**
	 * A width above 0 fixes the preferred and minimum size at width x 16 pixels; 0 or less keeps
	 * the natural size. The font is plain 10 point, and bold labels derive from it at the same
	 * size.
	 */
	private JLabel criarJLabel(String texto, int width) {
		JLabel l = new JLabel(texto);
		l.setFont(new Font(l.getFont().getName(), Font.PLAIN, 10));
		if (width > 0) {
			l.setPreferredSize(new Dimension(width, 16));
			l.setMinimumSize(new Dimension(width, 16));
		}
		return l;
	}

	public void setIgnorarBoxColeta(boolean b) {
		this.ignorarBoxColeta = b;
	}

	public void setApresentarSituacao(boolean b) {
		this.apresentarSituacao = b;
	}

}
