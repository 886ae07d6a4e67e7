/*
 * Edits the exam quotas that one agreement (convenio) grants per health unit within one branch
 * (filial). The quotas are shown as table rows of code, description and quantity, filled on open
 * from a set of ConvenioCotaUnidadeSaudeBean that is either passed in or loaded through
 * ConvenioService. The editor row above the table finds a unit through the lookup dialog or a
 * database query, and its small OK button adds a row or updates an existing one. Delete removes a
 * row, and Space or double-click loads a row back into the editor. The dialog's OK rebuilds the
 * bean set from the table, and callers read the result through getConvenioCotaUnidadeSaudeBean.
 */
package evtevex.laboratorio.cadastro.configuracaoConvenio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaUnidadeSaudeBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class ConfiguracaoCotaUnidadeSaude extends AbstractDialogoOKCancelar {

	/**
	 * Column indexes into modeloUnidadeSaude; editarUnidadeSaudeCota uses the literals 0, 1 and 2,
	 * so they must stay in step with these.
	 */
	private final int COLUNA_COTA_UNIDADE_SAUDE = 0;
	private final int COLUNA_COTA_DESCRICAO_UNIDADE_SAUDE = 1;
	private final int COLUNA_COTA_QUANTIDADE = 2;
	
	private JPanel painelUnidadeSaude = new JPanel(new GridBagLayout());
	private JLabel labelUnidadeSaude = new JLabel("Unid. Saúde");
	private JLabel labelQuantidadeExames = new JLabel("Qtde. Exames");
	private JButton buttonOkUnidadeSaude = ComponenteFactory.novoJButton("OK", this);
	private TTextField textUnidadeSaude = ComponenteFactory.novoTTextField(10, 3);
	private JButton buttonPesquisaUnidadeSaude = ComponenteFactory.novoJButton(this, true);
	private JLabel labelDescUnidadeSaude = ComponenteFactory.novoJLabel("", new Dimension(280, 20));
	private TTextField textQtdeExames = ComponenteFactory.novoTTextField(5, 1);
	/**
	 * Column 2 holds an Integer for loaded rows but the typed String for rows added in the editor,
	 * which is why readers call toString on it.
	 */
	private ModeloGridTable modeloUnidadeSaude = new ModeloGridTable(new String[]{"Un. Saúde", "Descrição", "Qtde"});
	private JTable tableUnidadeSaude = new JTable(modeloUnidadeSaude);
	private JScrollPane scrolUnidadeSaude = new JScrollPane(tableUnidadeSaude);
	/**
	 * Working set of quota beans. It is replaced rather than mutated: removal swaps in a copy and
	 * the dialog OK builds a fresh set, so a set passed in by the caller is left unchanged by
	 * those steps.
	 */
	private Set<ConvenioCotaUnidadeSaudeBean> convenioCotaUnidadeSaudeBean;
	private ConvenioService convenioService = new ConvenioService();
	
	/**
	 * Branch and agreement codes; they filter the initial load and are written into every bean
	 * built on the dialog OK.
	 */
	private Integer filial;
	private Integer convenio;
	
	/**
	 * With a null set the field stays null here, so carregarDados queries the service for the
	 * stored quotas.
	 */
	public ConfiguracaoCotaUnidadeSaude(Dialog pai, String titulo, Integer filial, Integer convenio, Set<ConvenioCotaUnidadeSaudeBean> convenioCotaUnidadeSaudeBean) {
		super(pai, titulo);
		if (convenioCotaUnidadeSaudeBean != null)
			this.convenioCotaUnidadeSaudeBean = convenioCotaUnidadeSaudeBean;
		this.convenio = convenio;
		this.filial = filial;
		montaTela();
	}

	/**
	 * Unlike the Dialog-parent constructor, a null set is replaced by an empty one, so
	 * carregarDados finds a non-null set, loads nothing from the service and the table starts
	 * empty.
	 */
	public ConfiguracaoCotaUnidadeSaude(Frame pai, String titulo,  Integer filial, Integer convenio, Set<ConvenioCotaUnidadeSaudeBean> convenioCotaUnidadeSaudeBean) {
		super(pai, titulo);
		if (convenioCotaUnidadeSaudeBean != null)
			this.convenioCotaUnidadeSaudeBean = convenioCotaUnidadeSaudeBean;
		else {
			convenioCotaUnidadeSaudeBean = new HashSet<ConvenioCotaUnidadeSaudeBean>();
			this.convenioCotaUnidadeSaudeBean = convenioCotaUnidadeSaudeBean;
		}
		this.convenio = convenio;
		this.filial = filial;
		montaTela();
	}
	
	/**
	 * Lays out the editor row and table, attaches listeners and then fills the table; if loading
	 * fails the error is shown and the dialog OK is disabled, so an incomplete table cannot be
	 * turned into the result set.
	 */
	private void montaTela() {
		setSize(500, 400);
		setResizable(false);
		ScreenUtil.centralizar(this);
		
		getPanelCentral().setLayout(new BorderLayout());
		Funcoes.defineUpperCase(getPanelCentral(), ParametrosGerais.getUpperCase());
		ScreenUtil.setBorda(new Component[]{labelDescUnidadeSaude}, new TitledBorder(""));
		
		getPanelCentral().add(painelUnidadeSaude, BorderLayout.CENTER);
		
		// Row 0 carries the two captions; row 1 is the editor: code field, search button,
		// description label (the only cell that stretches horizontally), quantity field and add
		// button; row 2 is the table spanning five columns.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		
		painelUnidadeSaude.add(labelUnidadeSaude, c);
		c.gridx += 3;
		c.gridwidth = 2;
		painelUnidadeSaude.add(labelQuantidadeExames, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		textUnidadeSaude.setPreferredSize(new Dimension(70, 20));
		textUnidadeSaude.setMinimumSize(new Dimension(70,20));
		textUnidadeSaude.setMaximumSize(new Dimension(70,20));
		painelUnidadeSaude.add(textUnidadeSaude, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		buttonPesquisaUnidadeSaude.setPreferredSize(new Dimension(20, 20));
		buttonPesquisaUnidadeSaude.setMinimumSize(new Dimension(20, 20));
		buttonPesquisaUnidadeSaude.setMaximumSize(new Dimension(20, 20));
		painelUnidadeSaude.add(buttonPesquisaUnidadeSaude, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescUnidadeSaude.setMinimumSize(new Dimension(30,20));
		labelDescUnidadeSaude.setPreferredSize(new Dimension(30,20));
		painelUnidadeSaude.add(labelDescUnidadeSaude, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		textQtdeExames.setPreferredSize(new Dimension(65, 20));
		textQtdeExames.setMinimumSize(new Dimension(65, 20));
		textQtdeExames.setMaximumSize(new Dimension(65, 20));
		painelUnidadeSaude.add(textQtdeExames, c);
		c.gridx++;
		buttonOkUnidadeSaude.setPreferredSize(new Dimension(40, 19));
		buttonOkUnidadeSaude.setMinimumSize(new Dimension(40, 19));
		buttonOkUnidadeSaude.setMaximumSize(new Dimension(40, 19));
		painelUnidadeSaude.add(buttonOkUnidadeSaude, c);
		
		modeloUnidadeSaude.setColumnSize(new int[]{80, 0, 50}, tableUnidadeSaude);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 5;
		painelUnidadeSaude.add(scrolUnidadeSaude, c);
		
		montaListeners();
		ScreenUtil.requisitarFoco(textUnidadeSaude);
		try {
			carregarDados();
		} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.mostraMensagem(this, "Não foi possível carregar as cotas das unidades de saúde.\n" + e.getMessage(), e.getStackTrace());
				buttonOK.setEnabled(false);
		}
	}
	
	private void montaListeners() {
		buttonPesquisaUnidadeSaude.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				pesquisaUnidadeSaude(null);
			}
		});
		
		buttonOkUnidadeSaude.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Checks run in order: empty code, empty quantity, then the description the lookup
				// writes for an unknown code, each refocusing the field at fault.
				if (Funcoes.textoVazio(textUnidadeSaude.getText())) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Unidade de saúde deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUnidadeSaude);
				} else if (Funcoes.textoVazio(textQtdeExames.getText())) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Quantidade de exames deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textQtdeExames);
				} else if (labelDescUnidadeSaude.getText().equalsIgnoreCase("Não cadastrado")) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "Unidade de saúde não cadastrada.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUnidadeSaude);
				} else if (!Funcoes.textoVazio(textQtdeExames.getText())) {
					boolean adicionou = false;
					// Matching is by exact code text, so a code already in the table gets its
					// quantity overwritten instead of a duplicate row; typing an existing code
					// with 5 changes that row's quantity to 5.
					for (int i = 0; i < tableUnidadeSaude.getRowCount(); i++) {
						if (modeloUnidadeSaude.getValueAt(i, COLUNA_COTA_UNIDADE_SAUDE).equals(textUnidadeSaude.getText())) {
							modeloUnidadeSaude.setValueAt(textQtdeExames.getText(), i, COLUNA_COTA_QUANTIDADE);
							adicionou = true;
							break;
						}
					}
					if (!adicionou)
						modeloUnidadeSaude.addLine(new Object[]{textUnidadeSaude.getText(), labelDescUnidadeSaude.getText(), textQtdeExames.getText() });	
					textUnidadeSaude.clear();
					labelDescUnidadeSaude.setText("");
					textQtdeExames.clear();
				} else if (!Funcoes.textoVazio(textUnidadeSaude.getText())) {
					ScreenUtil.requisitarFoco(textQtdeExames);
				}
			}
		});
			
		
		tableUnidadeSaude.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected row after confirmation; Space copies the row back
				// into the editor only when a row is selected.
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					removeUnidadeSaudeSelecionado();
				else if (tableUnidadeSaude.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					editarUnidadeSaudeCota();
					ScreenUtil.requisitarFoco(textUnidadeSaude);
				}
			}
		});
		
		tableUnidadeSaude.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Double-click loads the selected row into the editor so the add button can
					// update it.
					if (e.getClickCount() == 2) {
						editarUnidadeSaudeCota();
						ScreenUtil.requisitarFoco(textUnidadeSaude);
					}
				}
		});
		
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The result is rebuilt from the table rows, so rows removed or edited there are
				// what the caller gets; toString on the quantity covers both loaded Integer values
				// and typed String values.
				convenioCotaUnidadeSaudeBean = new HashSet<ConvenioCotaUnidadeSaudeBean>();
				for (int i = 0; i < tableUnidadeSaude.getRowCount(); i++) {
					String unidadeSaude = (String) modeloUnidadeSaude.getValueAt(i, COLUNA_COTA_UNIDADE_SAUDE);
					String descricaoUnidadeSaude = (String) modeloUnidadeSaude.getValueAt(i, COLUNA_COTA_DESCRICAO_UNIDADE_SAUDE);
					String quantidade = modeloUnidadeSaude.getValueAt(i, COLUNA_COTA_QUANTIDADE).toString();
					adicionaUnidadeSaude(unidadeSaude, descricaoUnidadeSaude, quantidade);
				}
			}
		});
		
		
		textUnidadeSaude.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving a non-empty code field runs the database lookup, filling the description
				// or marking the code as not registered.
				if (!Funcoes.textoVazio(textUnidadeSaude))
					pesquisaUnidadeSaude(textUnidadeSaude.getText());
			}
		});
		
		textUnidadeSaude.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the same lookup dialog as the search button.
				if(e.getKeyCode() == KeyEvent.VK_F2) {
					buttonPesquisaUnidadeSaude.doClick();
				}
			}
		});
	}

	/**
	 * Copies the selected row into the editor; pressing the add button afterwards overwrites that
	 * row's quantity because the code matches. A row must be selected.
	 */
	private void editarUnidadeSaudeCota() {
		textUnidadeSaude.setText(modeloUnidadeSaude.getValueAt(tableUnidadeSaude.getSelectedRow(), 0).toString());
		labelDescUnidadeSaude.setText(modeloUnidadeSaude.getValueAt(tableUnidadeSaude.getSelectedRow(), 1).toString());
		
		String quantidade = modeloUnidadeSaude.getValueAt(tableUnidadeSaude.getSelectedRow(), 2).toString();
		textQtdeExames.setText(String.valueOf(quantidade));
	}

	private void removeUnidadeSaudeSelecionado() {
		// Deletion goes ahead only when Funcoes.mensagem returns YES_OPTION. With no selected row
		// the question is still shown, but nothing is removed.
		int confirmaExclusao = Funcoes.mensagem(this, "Deseja excluir a uniadde de saúde?", Funcoes.MENSAGEM_PERGUNTA);
		if (confirmaExclusao == JOptionPane.YES_OPTION) {
			int row = tableUnidadeSaude.getSelectedRow();
			if (row > -1) {
				try {
					// Filtering works on a copy, so the set the dialog was given keeps its beans;
					// every bean whose unit code equals the row's code is dropped.
					convenioCotaUnidadeSaudeBean = new HashSet<ConvenioCotaUnidadeSaudeBean>(convenioCotaUnidadeSaudeBean);
					Iterator iterator = convenioCotaUnidadeSaudeBean.iterator();
					while (iterator.hasNext()) {
						ConvenioCotaUnidadeSaudeBean ccusb = (ConvenioCotaUnidadeSaudeBean) iterator.next();
						if (ccusb.getUnidadeSaude().getCodigo().equals(modeloUnidadeSaude.getValueAt(row, 0)))
							iterator.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The row is removed whether or not the set filtering succeeded; a failure there
				// is only printed, and the dialog OK rebuilds the set from the table anyway.
				modeloUnidadeSaude.removeLine(row);
			}
		}
	}

	/**
	 * Builds one bean from a table row and adds it to the current set; the dialog OK replaces the
	 * set before calling this for each row.
	 */
	private void adicionaUnidadeSaude(String unidadeSaude,
			String descricaoUnidadeSaude, String quantidade) {
		 
		
			ConvenioCotaUnidadeSaudeBean convenioCotaUnidadeSaude = new ConvenioCotaUnidadeSaudeBean();
			
			FilialVO filialVO = new FilialVO();
			filialVO.setCodigo(filial);
			convenioCotaUnidadeSaude.setFilial(filialVO);
			
			// The agreement VO shares the same FilialVO instance as the bean itself.
			ConvenioVO convenioVO = new ConvenioVO();
			convenioVO.setFilial(filialVO);
			convenioVO.setCodigo(convenio);
			convenioCotaUnidadeSaude.setCodigo(convenioVO);
			
			
			UnidadeSaudeVO unidadeSaudeVO = new UnidadeSaudeVO();
			unidadeSaudeVO.setCodigo(unidadeSaude);
			unidadeSaudeVO.setDescricao(descricaoUnidadeSaude);
			convenioCotaUnidadeSaude.setUnidadeSaude(unidadeSaudeVO);
			// The quantity text is parsed as a double, so "12" becomes 12.0; text that is not a
			// number throws NumberFormatException out of the OK handler.
			convenioCotaUnidadeSaude.setQuantidade(Double.parseDouble(quantidade.toString()));
			convenioCotaUnidadeSaudeBean.add(convenioCotaUnidadeSaude);
			
			// Editor fields are cleared after each row, which leaves the editor empty once the
			// dialog OK finishes.
			textQtdeExames.clear();
			textUnidadeSaude.clear();
			labelDescUnidadeSaude.setText("");
		
	}

	/**
	 * A null code opens the lookup dialog; any other value is queried directly in the database.
	 */
	private void pesquisaUnidadeSaude(String codigoUnidadeSaude) {
		if (codigoUnidadeSaude == null) {
			Hashtable unidadeSaude = Pesquisas.unidadeSaude(this, true);
			// A null result, as when the lookup is dismissed, leaves the fields unchanged.
			if (unidadeSaude != null) {
				textUnidadeSaude.setText(unidadeSaude.get("uns_codigo").toString());
				labelDescUnidadeSaude.setText(unidadeSaude.get("uns_descricao").toString());
			}
		} else {
			// The branch in the query comes from Variaveis.filialPadrao, not from this dialog's
			// filial; the code is bound as an uppercased parameter.
			StringBuilder buf = new StringBuilder();
			// código da unidade passado como parâmetro da consulta
			buf.append("select uns_codigo, uns_descricao from unidadesaude where fil_codigo=").append(Variaveis.filialPadrao).append(" and uns_codigo = ?");
			Statement st = Conexao.getStatement();
			try {
				PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
				try {
					ps.setString(1, codigoUnidadeSaude.toUpperCase());
					ResultSet rs = null;
					try {
						rs = ps.executeQuery();
						// Found: the field takes the stored code and its description; not found:
						// the description reads Não cadastrado, which the add button rejects.
						if (rs.next()) {
							textUnidadeSaude.setText(rs.getString("uns_codigo").toString());
							labelDescUnidadeSaude.setText(rs.getString("uns_descricao").toString());
						} else
							labelDescUnidadeSaude.setText("Não cadastrado");
					} finally {
						if (rs != null)
							rs.close();
					}
				} finally {
					ps.close();
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível buscar unidade de saúde.\n" + e.getMessage(), e.getStackTrace());
			} finally {
				// The statement from Conexao is released through fecharStatement after the result
				// set and prepared statement have been closed.
				Conexao.fecharStatement(st);
			}
		}
	}
	 
	 /**
	  * The service is queried only when no set exists, with a where clause built from filial and
	  * convenio.
	  */
	 private void carregarDados() throws Exception {
		 if (convenioCotaUnidadeSaudeBean == null) {
			 convenioCotaUnidadeSaudeBean = convenioService.loadCotaUnidadeSaude(" where fil_codigo = " + this.filial + " and con_codigo = " + this.convenio);
		 }
		 for (ConvenioCotaUnidadeSaudeBean convenioUnidadeSaude : convenioCotaUnidadeSaudeBean) {
			 // Quantities are stored as doubles but shown as whole numbers: after
			 // Funcoes.arredondar with 1, intValue drops any remaining fraction, so a rounded 7.9
			 // is shown as 7.
			 Double valor = Funcoes.arredondar(convenioUnidadeSaude.getQuantidade(), 1);
			 Integer quantidade = valor.intValue();
			 modeloUnidadeSaude.addLine(new Object[]{convenioUnidadeSaude.getUnidadeSaude().getCodigo(), convenioUnidadeSaude.getUnidadeSaude().getDescricao(), quantidade});
		 }
	 }

	/**
	 * Before the dialog OK this is the set given or loaded; afterwards it is the set rebuilt from
	 * the table.
	 */
	public Set<ConvenioCotaUnidadeSaudeBean> getConvenioCotaUnidadeSaudeBean() {
		return convenioCotaUnidadeSaudeBean;
	}

	public Integer getFilial() {
		return filial;
	}

	/**
	 * A new filial or convenio only affects beans built on the next dialog OK; the table is not
	 * reloaded.
	 */
	public void setFilial(Integer filial) {
		this.filial = filial;
	}

	public Integer getConvenio() {
		return convenio;
	}

	public void setConvenio(Integer convenio) {
		this.convenio = convenio;
	}
	
	
}
