/*
 * Shows the stored hash records of one exam and material within a requisition, with a list of
 * records on the left and, for the selected one, its hash, signer data and the result form on the
 * right. The constructor fixes the exam and material and builds the layout. setPaciente then sets
 * the branch and requisition, loads the rows from examerequisicaohash and selects the first one.
 * Each selection change calls carregaLaudo, which fills the hash panel, rebuilds the read-only
 * Digitacao form from the row's result XML and checks the XML signature with the same four codes.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class DialogoResultadosHash extends AbstractDialogoOKCancelar {


	/**
	 * Key that StringUtil.getValor looks up in the result XML to get the signer data; segments of
	 * that data that contain EM_BRANCO in any letter case are not displayed.
	 */
	private static final String DADOS_ASSINATURA = "X509SubjectName";
	private static final String EM_BRANCO = "EM BRANCO";
	private JPanel panelExames = new JPanel(new BorderLayout());
	/**
	 * After the normal paint, draws a 5-pixel-wide bar inside each tab's bounds. The bar is filled
	 * with the first colour Tipos.getCorSituacaoExame returns for the exr_situacao of a newly
	 * created Registro, then outlined in black.
	 */
	private JTabbedPane tabbedExames = new JTabbedPane() {
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			for(int i = 0; i < getTabCount(); i++) {
				Registro exa = new Registro();
				if(exa != null) {
					Rectangle rec = getBoundsAt(i);
					if(rec != null) {
						g.setColor(Tipos.getCorSituacaoExame(exa.getString("exr_situacao"))[0]);
						g.fillRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
						g.setColor(Color.black);
						g.drawRect(rec.x + 3, rec.y + 8, 5, rec.height - 11);
					}
				}
			}
		}
	};
	private JPanel panelDadosHash = new JPanel(new GridBagLayout());
	/**
	 * Each row that setPaciente adds carries five values, in the order given by the COLUNA_*
	 * constants.
	 */
	private ModeloGridTable modeloHash = new ModeloGridTable(new String[]{""});
	private JTable tabelaHash = new JTable(modeloHash);
	private JPanel panelHash = ComponenteFactory.novoJPanelBorderLayout("Requisições", new JScrollPane(tabelaHash));
	private JLabel labelHash = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelDadosAssinatura = ComponenteFactory.novoJLabel("", null, new TitledBorder(""));
	private JLabel labelXMLValido = new JLabel("");

	/**
	 * Row layout of modeloHash: 0 holds an empty JLabel, 1 the formatted date and time, 2 the user
	 * code, 3 the hash and 4 the result XML.
	 */
	private final int COLUNA_VISUAL 		= 0;
	private final int COLUNA_DATA 			= 1;
	private final int COLUNA_USUARIO_CODIGO = 2;
	private final int COLUNA_HASH           = 3;
	private final int COLUNA_LAUDO          = 4;
	/**
	 * The exam and material come from the constructor, and setPaciente replaces the branch and
	 * requisition. All four feed both the query and the signature check in carregaLaudo.
	 */
	private String codigoExame = "";
	private String codigoMaterial = "";
	private String codigoRequisicao = "";
	private String codigoFilial = Variaveis.filialPadrao;

	public DialogoResultadosHash(Dialog pai, String titulo,String exame,String material) {
        super(pai, titulo);
        iniciar(exame, material);
	}

	public DialogoResultadosHash(Frame pai, String titulo, String exame,String material) {
        super(pai, titulo);
        iniciar(exame, material);
	}

	/**
	 * Chooses the constructor by the parent's type. A parent that is not a Frame is cast to
	 * Dialog, so any other window type fails the cast.
	 */
	public static DialogoResultadosHash novaInstancia(Object pai, String exame,String material) {
		if (pai instanceof Frame)
			return new DialogoResultadosHash((Frame) pai, "Resultados Hash", exame, material);
		else
			return new DialogoResultadosHash((Dialog) pai, "Resultados Hash", exame, material);
	}

	private void iniciar(String exame, String material) {
		codigoExame = exame;
		codigoMaterial = material;
		setSize(new Dimension(750, 550));
        setLocationRelativeTo(getParent());
		setResizable(true);
		modeloHash.setColumnSize(new int[]{80,0}, tabelaHash);
		// A 40-pixel row leaves room for the two HTML lines that RenderResultadosHash draws in
		// each cell.
		tabelaHash.setRowHeight(40);
		tabelaHash.setDefaultRenderer(Object.class, new RenderResultadosHash());

		tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// Only the OK button is left to close the dialog.
		getBotaoCancelar().setVisible(false);

		JPanel panelCentro = getPanelCentral();
		panelCentro.setLayout(new BorderLayout());
        panelHash.setPreferredSize(new Dimension(200, 100));
        panelHash.setMinimumSize(panelHash.getPreferredSize());
		panelCentro.add(panelHash, BorderLayout.WEST);
		panelCentro.add(panelExames, BorderLayout.CENTER);

		JPanel PanelEsquerda = getPanelBotoesEsquerda();

		labelXMLValido.setPreferredSize(new Dimension(400,25));
		labelXMLValido.setMinimumSize(labelXMLValido.getPreferredSize());
		labelXMLValido.setVisible(false);
		labelXMLValido.setForeground(Color.RED);
		PanelEsquerda.add(labelXMLValido, BorderLayout.WEST);

		// Reacting only to the final event of a change runs carregaLaudo once per selection. The
		// setRowSelectionInterval call in setPaciente also triggers it, which is how the newest
		// record gets loaded.
		tabelaHash.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					carregaLaudo(tabelaHash.getSelectedRow());
			}
		});

		// Two grid rows: "Hash:" with the hash value, then "Inf. Ass.:" with the signer lines.
		// Because GridBagLayout gives a column its largest weightx, setting the weight on the
		// second row lets column 1 take all the extra width.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 0, 1);
		panelDadosHash.add(new JLabel("Hash:"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
        labelHash.setPreferredSize(new Dimension(100, 20));
        labelHash.setMinimumSize(labelHash.getPreferredSize());
		panelDadosHash.add(labelHash, c);
		c.gridy = 1;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 1, 1);
		panelDadosHash.add(new JLabel("Inf. Ass.:"), c);
		c.gridx++;
		c.weightx = 1D;
		c.fill = GridBagConstraints.BOTH;
        labelDadosAssinatura.setPreferredSize(new Dimension(100, 120));
        labelDadosAssinatura.setMinimumSize(labelDadosAssinatura.getPreferredSize());
		panelDadosHash.add(labelDadosAssinatura, c);
	}

	/**
	 * Ignores -1 (no selection) and any index past the last row, so clearing the model or the
	 * selection does nothing here.
	 */
	private void carregaLaudo(final int linha){
        if(linha >= 0 && tabelaHash.getRowCount() > linha) {
    		panelExames.removeAll();

            //PAINEL COM INFORMAÇÕES DO HASH
            String xml = modeloHash.getValueAt(linha, COLUNA_LAUDO).toString();
            // When the XML has no signer data, info stays empty and the signer label is cleared.
            String dadosAssintura = StringUtil.getValor(xml, DADOS_ASSINATURA);
            labelHash.setText(modeloHash.getValueAt(linha, COLUNA_HASH).toString());
            StringBuilder info = new StringBuilder();
            if(!Funcoes.textoVazio(dadosAssintura)) {
                info.append("<html>");
                // Example: "CN=Nome,OU=EM BRANCO,O=Lab" becomes "Nome<br>Lab<br>" inside html
                // tags. A segment with no '=' is kept whole, because indexOf returns -1 and the
                // substring then starts at 0.
                String[] dados = dadosAssintura.split(",");
                for(String s : dados) {
                    if(!s.toUpperCase().contains(EM_BRANCO))
                        info.append(s.substring(s.indexOf("=") + 1)).append("<br>");
                }
                info.append("</html>");
            }
            labelDadosAssinatura.setText(info.toString());

            //PAINEL COM RESULTADO DE EXAME
            Digitacao dig = new Digitacao();
            dig.carregarCampos(modeloHash.getValueAt(linha, 4).toString());
            dig.exibirBotaoFechar(false);
            dig.exibirBotaoImprimir(false);
            dig.exibirBotaoSalvar(false);
            dig.exibirBotaoSalvarParcial(false);
            dig.exibirCheckBoxImprimir(false);
    		// The add is deferred to a later event-queue pass. panelDadosHash is the same panel
    		// for every row, so it is simply re-added after the removeAll.
    		panelExames.removeAll();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    panelExames.add(panelDadosHash, BorderLayout.NORTH);
                    panelExames.add(dig, BorderLayout.CENTER);
                    panelExames.revalidate();
                    panelExames.repaint();
                }
            });

    		// A failed check shows red text in the left button area, and a passing check hides it.
    		// An exception only opens an error message and leaves the label as it was.
    		try {
                if(!ValidarXMLAssinado.validaXML(xml, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial)) {
                    labelXMLValido.setText(" A assinatura do XML de resultado não é válida.");
                    labelXMLValido.setVisible(true);
                } else {
                    labelXMLValido.setText("");
                    labelXMLValido.setVisible(false);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível validar XML.\n" + e.getMessage(), e.getStackTrace());
            }
        }
	}

	/**
	 * Uses the given Statement only for its connection. Returns true when at least one row was
	 * loaded; otherwise, or on any exception (which is shown to the user), returns false.
	 */
	public boolean setPaciente(Window owner, Statement st, String filial, String paciente, String nomePaciente, String requisicaoAtual) {

        codigoFilial = filial;
        codigoRequisicao = requisicaoAtual;
		modeloHash.clear();

		try {

            //REQUISICOES
            StringBuilder buf = new StringBuilder();
            buf.append("select a.exh_datahora, a.usr_codigo, a.exh_codigo, a.exh_hash, a.exh_resultado ");
            buf.append("from examerequisicaohash a ");
            buf.append(" where ");
            // The branch condition is added only when a branch is given, and indice keeps the
            // placeholders numbered to match. With a branch, the parameters are 1 to 4; without
            // one, they are 1 to 3.
            if(!Funcoes.textoVazio(filial)) {
                buf.append(" a.fil_codigo = ?");
                buf.append(" and ");
            }
            buf.append(" a.req_codigo = ?");
            buf.append(" and a.exa_codigo = ?");
            buf.append(" and a.mco_codigo = ?");
            buf.append(" order by exh_datahora desc");

            PreparedStatement ps = null;
            ResultSet rs = null;
			try {
				ps = st.getConnection().prepareStatement(buf.toString());
				int indice = 1;
				if(!Funcoes.textoVazio(filial))
					ps.setString(indice++, filial);
				ps.setString(indice++, requisicaoAtual);
				ps.setString(indice++, String.valueOf(codigoExame));
				ps.setString(indice++, codigoMaterial);
				rs = ps.executeQuery();
				// Rows arrive newest first, so row 0 is the latest hash.
				while (rs.next()) {
                    modeloHash.addLine(new Object[]{new JLabel(),
                        Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("exh_datahora")),
                        rs.getString("usr_codigo"), rs.getString("exh_hash"), rs.getString("exh_resultado")});
                }
            } finally {
                if (rs != null)
                    rs.close();
                if (ps != null)
                    ps.close();
            }

			if (modeloHash.getRowCount() <= 0)
				return false;
			// Selecting row 0 fires the selection listener, which loads that record into the
			// right-hand panel.
			tabelaHash.setRowSelectionInterval(0,0);
			setTitle("Hash de resultados - " + (nomePaciente == null ? "" : nomePaciente));
			ScreenUtil.requisitarFoco(tabelaHash);
			return true;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}

		return false;
	}

	/**
	 * Every cell in a row shows the same two lines, date/time and user, read from the model by
	 * row. The cell's own value is replaced.
	 */
	class RenderResultadosHash extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = new JLabel(value != null ? value.toString() : "");
			label.setFont(table.getFont().deriveFont(11F));
			// Opaque only when selected, so the table's selection background appears behind the
			// label only for the chosen row.
			label.setOpaque(isSelected);
			label.setText(getHtml(row, (ModeloGridTable)table.getModel()));
			return label;
		}
		private String getHtml(int row, ModeloGridTable model) {
			StringBuilder html = new StringBuilder("<html>");
            html.append("<b>Data/hora: </b>").append(model.getValueAt(row, COLUNA_DATA)).append("<br>");
            html.append("<b>Usuário: </b>").append(model.getValueAt(row, COLUNA_USUARIO_CODIGO)).append("<br>");
			html.append("</html>");
			return html.toString();
		}
	}

}
