package evtevex.laboratorio.recepcao;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.cadastro.DadosLayoutApoio;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

	JPanel panelContatos = new JPanel(new GridBagLayout());

	JLabel labelCodigoContato = new JLabel("Código");

	TTextField textCodigoContato = new TTextField(5, 1);

	JButton buttonBuscaContato = ComponenteFactory.novoJButton(this, true);

	JLabel labelDescricaoContato = new JLabel();

	JLabel labelEnderecoContato = new JLabel("Endereço");

	JComboBox comboEnderecoContato = new JComboBox<>();

	JButton buttonOKContato = ComponenteFactory.novoJButton("OK", this);

	DestinosProibidos destinosProibidos = new DestinosProibidos();

	JTable tableContatos = new JTable(modeloContatos);

	ArrayList<ContatoAlimento> contatos = new ArrayList<>();

	JPanel panelDadosContato = new JPanel(new GridBagLayout());

	JLabel labelNomeDadosContato = new JLabel();

	JLabel labelCargoDadosContato = new JLabel();

	JLabel labelEmailDadosContato = new JLabel();

	JLabel labelFoneDadosContato = new JLabel();

	JLabel labelCPFDadosContato = new JLabel();

	JLabel labelContatoDadosContato = new JLabel();

	JPanel painelContatosOLD = new JPanel(new GridBagLayout());

	PanelContatosOLD panelContatosOLD = new PanelContatosOLD();

	JTable tableContatosOLD = new JTable(modeloContatosOLD);

	JScrollPane scrollContatosOLD = new JScrollPane(tableContatosOLD);

	JPanel panelCelulaEstoque = new JPanel(new GridBagLayout());

	TTextField textCodigoCelula = new TTextField(5, 1);

	JButton buttonBuscaCelula = ComponenteFactory.novoJButton(this, true);

	JLabel labelDescricaoCelula = new JLabel();

	JCheckBox checkApoioSemEtiqueta = new JCheckBox("Não imprimir etiquetas de coleta no cliente");

	TTextField textDiasPrazo = new TTextField(3, 1);

	JLabel labelApoioDias = ComponenteFactory.novoJLabel("Dias para adicionar ao prazo:", (char) 0, null,
			textDiasPrazo);

	/**
	 * Filled by a database query while the form is being constructed, so it relies on Conexao and
	 * Variaveis.filialPadrao already being set up.
	 */
	JComboBox comboApoioModelo = new JComboBox<>(pegaModelosApoio());

	/**
	 * Lays out the support (apoio) options in three columns. The checkboxes and the days field
	 * take rows 0 to 3 on the left. The layout model box sits in column 2, spanning those four
	 * rows. The stock cell box runs across all columns in row 4, and an empty filler in row 5
	 * takes the extra height so everything stays at the top.
	 */
	private JPanel getPanelApoio() {
		JPanel panelApoio = new JPanel(new GridBagLayout());
		JPanel panelApoioModelo = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		// Fill value 2 is HORIZONTAL, 1 is BOTH and 0 is NONE, and anchor 17 is WEST; the same
		// constants are used throughout this file.
		cons.fill = 2;
		cons.weightx = 0.0D;
		cons.gridwidth = 2;
		cons.insets = new Insets(1, 1, 1, 1);
		panelApoio.add(this.checkApoiado, cons);
		cons.gridy++;
		panelApoio.add(this.checkConexaoApoio, cons);
		cons.gridy++;
		panelApoio.add(this.checkApoioSemEtiqueta, cons);
		cons.gridy++;
		cons.gridwidth = 1;
		cons.weightx = 0.0D;
		panelApoio.add(this.labelApoioDias, cons);
		cons.gridx++;
		// Preferred and minimum sizes are both set because GridBagLayout falls back to the minimum
		// size when space is short, which would otherwise collapse the field.
		this.textDiasPrazo.setPreferredSize(new Dimension(70, 20));
		this.textDiasPrazo.setMinimumSize(new Dimension(70, 20));
		panelApoio.add(this.textDiasPrazo, cons);
		cons.gridy = 0;
		cons.gridx = 2;
		cons.fill = 2;
		cons.weightx = 1.0D;
		// gridheight 4 makes the model box as tall as the four option rows to its left, and the
		// 20-pixel left inset separates it from them.
		cons.gridheight = 4;
		cons.insets = new Insets(1, 20, 1, 1);
		panelApoioModelo.setBorder(new TitledBorder("Modelo"));
		panelApoio.add(panelApoioModelo, cons);
		cons.insets = new Insets(1, 1, 1, 1);
		GridBagConstraints cons2 = new GridBagConstraints();
		cons2.gridx = 0;
		cons2.gridy = 0;
		cons2.fill = 2;
		cons2.weightx = 1.0D;
		cons2.weighty = 0.0D;
		panelApoioModelo.add(new JLabel("Modelo:"), cons2);
		cons2.gridy++;
		cons2.weightx = 0.0D;
		cons2.anchor = 17;
		cons2.fill = 0;
		panelApoioModelo.add(this.comboApoioModelo, cons2);
		cons2.gridy++;
		panelApoioModelo.add(new JLabel("Mudanças:"), cons2);
		cons2.gridy++;
		panelApoioModelo.add(this.comboApoioAlterarModelo, cons2);
		cons.gridx = 0;
		cons.gridy = 4;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.fill = 2;
		this.panelCelulaEstoque.setBorder(new TitledBorder("Célula de estoque"));
		panelApoio.add(this.panelCelulaEstoque, cons);
		cons.gridx = 0;
		cons.gridy = 5;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.weighty = 1.0D;
		cons.weightx = 1.0D;
		cons.fill = 1;
		// Empty filler panel that absorbs vertical space, with weighty 1.
		panelApoio.add(new JPanel(), cons);
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = 0;
		this.panelCelulaEstoque.add(new JLabel("Célula:"), gb);
		gb.gridx++;
		this.textCodigoCelula.setPreferredSize(new Dimension(70, 20));
		this.textCodigoCelula.setMinimumSize(this.textCodigoCelula.getPreferredSize());
		this.panelCelulaEstoque.add(this.textCodigoCelula, gb);
		gb.gridx++;
		this.buttonBuscaCelula.setPreferredSize(new Dimension(20, 20));
		this.buttonBuscaCelula.setMinimumSize(this.buttonBuscaCelula.getPreferredSize());
		this.panelCelulaEstoque.add(this.buttonBuscaCelula, gb);
		gb.gridx++;
		gb.fill = 2;
		gb.weightx = 1.0D;
		this.labelDescricaoCelula.setPreferredSize(new Dimension(80, 20));
		this.labelDescricaoCelula.setMinimumSize(new Dimension(80, 20));
		this.panelCelulaEstoque.add(this.labelDescricaoCelula, gb);
		return panelApoio;
	}

	/**
	 * Builds the layout choices for the current branch. The first entry is always -1 (the convênio
	 * default), and the rest are sorted by description. If the query fails, the error is shown and
	 * only the default entry is returned, so the combo is never empty.
	 */
	private DadosLayoutApoio[] pegaModelosApoio() {
		ArrayList<DadosLayoutApoio> retorno = new ArrayList<>();
		// code -1 stands for the convênio's default layout
		retorno.add(new DadosLayoutApoio(-1, "Padrão do convênio"));
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder(
				"select lay_codigo, lay_descricao from layout where fil_codigo = ");
		buf.append(Variaveis.filialPadrao);
		buf.append(" order by lay_descricao");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				retorno.add(new DadosLayoutApoio(rs.getInt("lay_codigo"), rs.getString("lay_descricao")));
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio (1753)");
		} finally {
			// Closed in finally so the statement is released on both success and failure.
			Conexao.fecharStatement(st);
		}
		return retorno.<DadosLayoutApoio>toArray(new DadosLayoutApoio[retorno.size()]);
	}

	/**
	 * Builds the contacts area. The code field, search button, description, address type and OK
	 * button sit on one row, with the contacts table and forbidden destinations below. Under these
	 * is a left-tabbed pane with the selected contact's details: tab 1 for the current contacts,
	 * tab 2 for the old contacts table.
	 */
	private JPanel getPanelContatosAlimento() {
		this.destinosProibidos.setPreferredSize(new Dimension(21, 25));
		this.destinosProibidos.addDestinoAlteradoListener(this);
		this.modeloContatos.setColumnSize(new int[] { 60, 0, 80, 40 }, this.tableContatos);
		this.labelDescricaoContato.setBorder(new TitledBorder(""));
		// Clearing first keeps the three address types from being added twice if this panel is
		// built again.
		this.comboEnderecoContato.removeAllItems();
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("O", Tipos.tipoContatoEndereco("O")));
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("P", Tipos.tipoContatoEndereco("P")));
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("C", Tipos.tipoContatoEndereco("C")));
		this.textCodigoContato.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// The lookup always passes type "O", whatever is selected in comboEnderecoContato.
				Paciente.this.buscaColetadorContato(Paciente.this.textCodigoContato,
						Paciente.this.labelDescricaoContato, "O", Paciente.this.textCodigoContato.getText());
			}
		});
		// A selection event can fire with no row selected (-1) or with an empty model, so both are
		// checked before indexing.
		this.tableContatos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (Paciente.this.tableContatos
								.getSelectedRow() > -1
								&& Paciente.this.modeloContatos.getRowCount() > 0) {
							// The selected table row is used directly as an index into contatos,
							// so that list must hold the same entries in the same order as
							// modeloContatos.
							ContatoAlimento c = Paciente.this.contatos
									.get(Paciente.this.tableContatos
											.getSelectedRow());
							Paciente.this.destinosProibidos
									.setDestinos(c
											.getDestinosProibidos()
											.toArray(new String[c.getDestinosProibidos()
															.size()]));
							// Column 4 must hold an EntidadeBean for the detail labels to refresh;
							// otherwise they keep the previous contact's values, while the
							// forbidden destinations above have already been replaced.
							if (Paciente.this.modeloContatos
									.getValueAt(
											Paciente.this.tableContatos
													.getSelectedRow(),
											4) != null
									&& Paciente.this.modeloContatos
											.getValueAt(
													Paciente.this.tableContatos
															.getSelectedRow(),
													4) instanceof EntidadeBean) {
								EntidadeBean bean = (EntidadeBean) Paciente.this.modeloContatos
										.getValueAt(
												Paciente.this.tableContatos
														.getSelectedRow(),
												4);
								Paciente.this.labelNomeDadosContato
										.setText(bean.getFantasia());
								Paciente.this.labelCargoDadosContato
										.setText(bean.getCargo());
								Paciente.this.labelEmailDadosContato
										.setText(bean.getEmail());
								Paciente.this.labelFoneDadosContato
										.setText(bean.getFone());
								Paciente.this.labelCPFDadosContato
										.setText(bean.getCpfCnpj());
								Paciente.this.labelContatoDadosContato
										.setText(bean.getNomeContato());
							} 
						} 
					}
				});
		this.tableContatosOLD.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Same guard as the current contacts table: there must be a selected row
						// and the model must be non-empty.
						if (Paciente.this.tableContatosOLD
								.getSelectedRow() > -1
								&& Paciente.this.modeloContatosOLD
										.getRowCount() > 0) {
							int linha = Paciente.this.tableContatosOLD
									.getSelectedRow();
							String nome = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 1).toString();
							String fone = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 2).toString();
							String celular = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 3).toString();
							String cargo = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 4).toString();
							String email = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 5).toString();
							// setDados takes nome, fone, email, celular, cargo, which is not the
							// table's column order (celular 3, cargo 4, email 5), so the columns
							// are mapped here one by one.
							Paciente.this.panelContatosOLD.setDados(nome, fone,
									email, celular, cargo);
						} 
					}
				});
		Insets i = new Insets(0, 1, 0, 1);
		// Tab placement 2 is SwingConstants.LEFT.
		JTabbedPane tab = new JTabbedPane(2);
		tab.addTab("1", this.panelDadosContato);
		tab.addTab("2", this.painelContatosOLD);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridy = 0;
		c2.anchor = 17;
		this.panelDadosContato.add(new JLabel("Nome:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Cargo:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("e-mail:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Fone:"), c2);
		// CPF shares the Fone row, with its label in column 2 and its value in column 3, so the
		// Fone value's width is limited to 1.
		c2.gridx = 2;
		this.panelDadosContato.add(new JLabel("CPF:"), c2);
		c2.gridx = 0;
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Contato:"), c2);
		c2.gridwidth = 3;
		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 1.0D;
		c2.fill = 2;
		this.labelNomeDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelNomeDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelNomeDadosContato, c2);
		c2.gridy++;
		this.labelCargoDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelCargoDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelCargoDadosContato, c2);
		c2.gridy++;
		this.labelEmailDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelEmailDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelEmailDadosContato, c2);
		c2.gridy++;
		c2.gridwidth = 1;
		this.labelFoneDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelFoneDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelFoneDadosContato, c2);
		c2.gridx = 3;
		this.labelCPFDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelCPFDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelCPFDadosContato, c2);
		c2.gridwidth = 3;
		c2.gridy++;
		c2.gridx = 1;
		this.labelContatoDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelContatoDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelContatoDadosContato, c2);
		c2.gridwidth = 4;
		c2.gridy++;
		c2.gridx = 0;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = 17;
		c.insets = i;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0D;
		c.fill = 1;
		c.weighty = 1.0D;
		JPanel p = new JPanel(new GridBagLayout());
		this.panelContatos.setPreferredSize(new Dimension(200, 150));
		tab.setPreferredSize(new Dimension(110, 150));
		// The contacts editor grows in both directions, while the tabbed details keep a fixed
		// 150-pixel height and only stretch horizontally.
		p.add(this.panelContatos, c);
		c.gridy = 1;
		c.weighty = 0.0D;
		c.fill = 2;
		p.add(tab, c);
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = 17;
		g.fill = 2;
		g.gridx = 0;
		g.gridy = 0;
		g.anchor = 17;
		this.panelContatos.add(this.labelCodigoContato, g);
		g.gridx = 3;
		this.panelContatos.add(this.labelEnderecoContato, g);
		g.gridx = 0;
		g.gridy = 1;
		this.textCodigoContato.setPreferredSize(new Dimension(69, 20));
		this.panelContatos.add(this.textCodigoContato, g);
		this.buttonBuscaContato.setPreferredSize(new Dimension(20, 20));
		g.gridx = 1;
		this.panelContatos.add(this.buttonBuscaContato, g);
		g.gridx = 3;
		this.comboEnderecoContato.setPreferredSize(new Dimension(100, 20));
		this.panelContatos.add(this.comboEnderecoContato, g);
		g.gridx = 4;
		this.buttonOKContato.setPreferredSize(new Dimension(40, 20));
		this.panelContatos.add(this.buttonOKContato, g);
		// The description sits in column 2, between the search button and the address combo, and
		// takes all spare width.
		g.gridx = 2;
		g.weightx = 1.0D;
		g.fill = 2;
		this.labelDescricaoContato.setPreferredSize(new Dimension(100, 20));
		this.panelContatos.add(this.labelDescricaoContato, g);
		g.gridx = 0;
		g.gridy = 2;
		g.weighty = 1.0D;
		// The table spans all five columns and takes the panel's extra height.
		g.gridwidth = 5;
		g.fill = 1;
		JScrollPane scroll = new JScrollPane(this.tableContatos);
		scroll.setPreferredSize(new Dimension(100, 40));
		this.panelContatos.add(scroll, g);
		g.gridy = 3;
		g.fill = 2;
		g.weighty = 0.0D;
		this.panelContatos.add(this.destinosProibidos, g);

		GridBagConstraints cTemp = new GridBagConstraints();
		cTemp.anchor = 17;
		cTemp.insets = i;
		cTemp.fill = 2;
		cTemp.gridwidth = 6;
		cTemp.weightx = 1.0D;
		cTemp.gridx = 0;
		cTemp.gridy = 0;
		this.panelContatosOLD.setPreferredSize(new Dimension(50, 18));
		this.painelContatosOLD.add(this.panelContatosOLD, cTemp);
		cTemp.gridy = 1;
		cTemp.gridx = 0;
		// The old contacts table fills the remaining space below the detail strip.
		cTemp.fill = 1;
		cTemp.weighty = 1.0D;
		this.painelContatosOLD.add(this.scrollContatosOLD, cTemp);

		return p;
	}
}
