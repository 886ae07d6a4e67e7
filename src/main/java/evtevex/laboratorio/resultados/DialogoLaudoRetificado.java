/*
 * Lists the rectifications recorded for one exam of a requisition and shows the chosen one
 * read-only. setRequisicaoExame reads examerequisicaohistoricolaudo and stores seven values per
 * row in modeloDatas, of which only the date and the user have headers. Selecting a row calls
 * buscaRetificado, which fills the reason text, a situation label colored by situation, and a
 * Digitacao form rebuilt from the stored result text.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DialogoLaudoRetificado extends AbstractDialogoOKCancelar {

	private JPanel panelExames = new JPanel(new GridBagLayout());

	private JPanel panelExamesLaudo = new JPanel(new BorderLayout());

	private JTextArea textMotivo = new JTextArea();

	/**
	 * Shows the situation held before the rectification, with its date and user; its colors are
	 * reset on every selection and set only when a situation exists.
	 */
	private JLabel labelSituacaoAnterior = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));

	private ModeloGridTable modeloDatas = new ModeloGridTable(new String[] { "Data", "Usuário" });
	private JTable tabelaDatas = new JTable(modeloDatas);
	private JPanel panelDatas = ComponenteFactory.novoJPanelBorderLayout("Datas",
			new JScrollPane(tabelaDatas));

	/**
	 * Positions of the seven values each row holds, in the order setRequisicaoExame adds them;
	 * only indices 0 and 1 have headers.
	 */
	final static int COLUNA_DATA = 0;
	final static int COLUNA_USUARIO = 1;
	final static int COLUNA_MOTIVO = 2;
	final static int COLUNA_SITUACAO_ANTERIOR = 3;
	final static int COLUNA_RESULTADO = 4;
	final static int COLUNA_DATA_SITUACAO_ANTERIOR = 5;
	final static int COLUNA_USUARIO_SITUACAO_ANTERIOR = 6;

	public DialogoLaudoRetificado(java.awt.Dialog pai, String titulo) {

		super(pai, titulo);

		this.iniciar();
	}

	public DialogoLaudoRetificado(java.awt.Frame pai, String titulo) {

		super(pai, titulo);

		this.iniciar();
	}

	/**
	 * Picks the constructor by owner type; any non-Frame owner is cast to Dialog and raises
	 * ClassCastException if it is not one.
	 */
	public static DialogoLaudoRetificado novaInstancia(Object owner) {

		if (owner instanceof java.awt.Frame)

			return new DialogoLaudoRetificado((java.awt.Frame) owner, "Resultados retificados");

		else

			return new DialogoLaudoRetificado((java.awt.Dialog) owner, "Resultados retificados");
	}

	/**
	 * Inicia a instância
	 */
	private void iniciar() {

		this.setSize(new Dimension(720, 550));

		this.setLocationRelativeTo(this.getParent());

		modeloDatas.setColumnSize(new int[] { 107, 0 }, tabelaDatas);

		this.getBotaoCancelar().setVisible(false);

		JPanel panelCentro = this.getPanelCentral();

		panelCentro.setLayout(new BorderLayout());

		panelDatas.setPreferredSize(new Dimension(200, 100));

		panelDatas.setMinimumSize(panelDatas.getPreferredSize());

		panelCentro.add(panelDatas, BorderLayout.WEST);

		panelCentro.add(panelExames, BorderLayout.CENTER);

		// Passes the selected index, which is -1 when nothing is selected, to buscaRetificado.
		tabelaDatas.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {

				buscaRetificado(tabelaDatas.getSelectedRow());
			}
		});
		
		// One constraints object is reused for every cell. Column 0 holds the two captions; column
		// 1, with weightx 1, holds the reason box and the situation label; row 2 spans both
		// columns and fills both ways, so the result form takes the spare space. Fields set for
		// one cell carry over to the next, which is why gridy is reset and fill is set again.
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		
		c.gridy = 0;
		
		c.anchor = GridBagConstraints.NORTHWEST;
		
		panelExames.add(new JLabel("Motivo:"), c);
		
		c.gridy++;
		
		c.anchor = GridBagConstraints.WEST;
		
		panelExames.add(new JLabel("Situação:"), c);
		
		c.gridy = 0;
		
		c.gridx ++;
		
		c.weightx = 1;
		
		c.fill = GridBagConstraints.HORIZONTAL;
		
		JScrollPane scroll = new JScrollPane(textMotivo);
		
		// The minimum size keeps the reason box 60 pixels tall when the dialog is too small to
		// honour preferred sizes.
		scroll.setPreferredSize(new Dimension(100, 60));
		
		scroll.setMinimumSize(new Dimension(100, 60));
		
		panelExames.add(scroll, c);
		
		textMotivo.setEditable(false);
		
		// Given the dialog's background, the read-only area blends in with the surrounding
		// captions.
		textMotivo.setBackground(this.getBackground());
		
		c.gridy ++;		
		
		c.fill = GridBagConstraints.HORIZONTAL;
		
		labelSituacaoAnterior.setPreferredSize(new Dimension(200, 20));
		
		labelSituacaoAnterior.setMinimumSize(new Dimension(200,20));
		
		panelExames.add(labelSituacaoAnterior, c);
		
		c.gridx = 0;
		
		c.gridy = 2;
		
		c.gridwidth = 2;
		
		c.fill = GridBagConstraints.BOTH;
		
		c.weightx = 1;
		
		c.weighty = 1;
		
		panelExames.add(panelExamesLaudo, c);
	}

	/**
	 * Removes the previous result form and resets the situation label's colors first. For an
	 * out-of-range row such as -1, this leaves an empty result area and an uncolored label, while
	 * the reason text and label text stay as they were.
	 */
	private void buscaRetificado(int linha) {
		
		panelExamesLaudo.removeAll();
		
		labelSituacaoAnterior.setBackground(this.getBackground());
		
		labelSituacaoAnterior.setForeground(this.getForeground());
		
		labelSituacaoAnterior.setOpaque(false);

		if (linha >= 0 && tabelaDatas.getRowCount() > linha) {

			textMotivo.setText(modeloDatas.getValueAt(linha, COLUNA_MOTIVO).toString());
			
			ScreenUtil.posicionaTextoTopo(textMotivo);
			
			// Carrega a situação anterior
			labelSituacaoAnterior.setText(
					(modeloDatas.getValueAt(linha, COLUNA_SITUACAO_ANTERIOR) == null
							? "Sem resultado"
							: Tipos.tipoSituacaoExame(
									modeloDatas.getValueAt(linha, COLUNA_SITUACAO_ANTERIOR).toString()))
							+ (modeloDatas.getValueAt(linha, COLUNA_DATA_SITUACAO_ANTERIOR) != null
									? " em " + modeloDatas.getValueAt(linha, COLUNA_DATA_SITUACAO_ANTERIOR).toString()
									: "")
							+ (modeloDatas.getValueAt(linha, COLUNA_USUARIO_SITUACAO_ANTERIOR) != null
									? " por " + modeloDatas.getValueAt(linha, COLUNA_USUARIO_SITUACAO_ANTERIOR).toString()
									: ""));
			
			// The text set above joins the parts that are present. A situation with null date and
			// user shows only the situation name, and no situation with user "adm" shows "Sem
			// resultado por adm". Colors are applied only when a situation exists: element 0
			// paints the background and element 1 the text. setOpaque(true) is needed because a
			// JLabel paints its background only when opaque.
			if (modeloDatas.getValueAt(linha, COLUNA_SITUACAO_ANTERIOR) != null) {
				
				Color[] cor = Tipos.getCorSituacaoExame(modeloDatas.getValueAt(linha, COLUNA_SITUACAO_ANTERIOR).toString());
				
				labelSituacaoAnterior.setBackground(cor[0]);
				
				labelSituacaoAnterior.setForeground(cor[1]);
				
				labelSituacaoAnterior.setOpaque(true);
			}
			
			// A new Digitacao is built from the stored result text with every button and the print
			// checkbox hidden, so it can only be viewed.
			Digitacao dig = new Digitacao();
			
			dig.carregarCampos(modeloDatas.getValueAt(linha, COLUNA_RESULTADO).toString());
			
			dig.exibirBotaoFechar(false);

			dig.exibirBotaoImprimir(false);

			dig.exibirBotaoSalvar(false);

			dig.exibirBotaoSalvarParcial(false);

			dig.exibirCheckBoxImprimir(false);

			panelExamesLaudo.add(dig);
			
			// revalidate and repaint are needed because the panel's child was replaced while the
			// dialog may already be visible.
			panelExamesLaudo.revalidate();
			
			panelExamesLaudo.repaint();

		}
	}

	/**
	 * Loads the rectifications of one exam, newest first. Filial, requisition and material must be
	 * numeric text (see numero), and the exam code is quoted after StringUtil.textoDB. When rows
	 * exist, the newest is selected, which fires buscaRetificado. Returns true when there are rows.
	 */
	public boolean setRequisicaoExame(String filial, String requisicao, String codigoExame, String codigoMaterial) {

		// Cleared first, so a failed or empty query leaves the table empty.
		modeloDatas.clear();

		Statement st = Conexao.getStatement();

		try {

			StringBuilder buf = new StringBuilder(
					"select a.ehl_datahora, a.ehl_motivo, a.ehl_situacao, a.usr_codigo, a.ehl_resultado, a.ehl_datasituacao, a.usr_codsituacao ");

			buf.append("from examerequisicaohistoricolaudo a ");

			buf.append(" where a.fil_codigo = ").append(numero(filial));

			buf.append(" and a.req_codigo = ").append(numero(requisicao));

			buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("' ");

			buf.append(" and a.mco_codigo = ").append(numero(codigoMaterial));

			buf.append(" order by a.ehl_datahora desc");

			ResultSet rs = Conexao.executeQuery(st, buf);

			while (rs.next()) {

				// All values are stored as strings, and both timestamps are formatted as
				// dd/MM/yyyy HH:mm before they reach the table.
				modeloDatas.addLine(
						new String[] { Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("ehl_datahora")),
								rs.getString("usr_codigo"), rs.getString("ehl_motivo"),
								rs.getString("ehl_situacao"), rs.getString("ehl_resultado"),
								Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("ehl_datasituacao")),
								rs.getString("usr_codsituacao") });
			}

			if (modeloDatas.getRowCount() <= 0) {

				// With no rows, a warning is shown and the method falls through to return false
				// after the statement is closed.
				Funcoes.mensagem(this, "Não há exames retificados", Funcoes.MENSAGEM_AVISO);
			}

			else {

				// Row 0 is the newest entry because of the descending order; selecting it fires
				// buscaRetificado.
				tabelaDatas.setRowSelectionInterval(0, 0);

				ScreenUtil.requisitarFoco(tabelaDatas);

				return true;
			}
		}

		catch (Exception e) {

			// Any failure, including a NumberFormatException from numero, is shown here and ends
			// in return false.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoLaudoRetificado: 164");

		}
		
		finally {
			Conexao.fecharStatement(st);
		}

		return false;
	}

	/**
	 * Returns the Long value of the trimmed text, so " 007 " becomes "7"; text that is not a whole
	 * number within long range throws NumberFormatException.
	 */
	private static String numero(Object valor) {

		return String.valueOf(Long.parseLong(String.valueOf(valor).trim()));
	}
}
