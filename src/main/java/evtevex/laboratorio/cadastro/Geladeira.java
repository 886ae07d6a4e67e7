/*
 * Swing form for registering fridges: a code, description, sector, inactive flag and a list of
 * shelf codes, saved through GeladeiraService. Shelves live in the prateleiras list as beans
 * carrying inserir/remover flags. The one-column table is rebuilt from that list by
 * limparPrateleiras followed by popularPrateleiras, and shows only entries not flagged for
 * removal. salvar runs validaCampos, builds the bean with getBeanPreenchido and writes it, then
 * commits with Conexao.arquivaSQL or rolls back with anulaSQL. getStatus decides both which fields
 * are editable and whether a save is written as operation 0 (status 2) or 1.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.dao.cadastro.triagem.GeladeiraDao;
import evtevex.model.dao.cadastro.triagem.GeladeiraPrateleiraDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.cadastro.triagem.GeladeiraService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;
import javax.swing.JOptionPane;

public class Geladeira extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	private JLabel labelSetor = new JLabel("Setor:");
	private TTextField textCodigo = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	private TTextField textCodigoSetor = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescricaoSetor = new TTextField();
	private JCheckBox checkInativa = new JCheckBox("Inativa");
	private JButton buttonBuscaSetor = new JButton();
	private JPanel panelPrateleiras = new JPanel(new GridBagLayout());
	/**
	 * Holds one String per visible shelf; it is cleared and refilled from prateleiras after every
	 * add or remove, never edited in place.
	 */
	private javax.swing.table.DefaultTableModel modelPrateleiras;
	private JTable tablePrateleiras;
	private JScrollPane scrollPrateleiras;
	private JLabel labelPrateleira = new JLabel("Prateleira");
	private TTextField textPrateleira = new TTextField(5, TTextField.TEXTO);
	private JButton buttonAdicionarPrateleira = new JButton("OK");
	private SetorService setorService = new SetorService();
	/**
	 * Working copy of the fridge's shelves, including ones flagged for removal; null until
	 * limparCampos or preencherCampos runs, which adicionarPrateleira guards against.
	 */
	private ArrayList<GeladeiraPrateleiraBean> prateleiras;
	/**
	 * Keeps the bean found by excluir so the Runnable queued with invokeLater can still reach it;
	 * reset to null once that Runnable finishes.
	 */
	GeladeiraBean beanDelete = null;
	/**
	 * Code of the last saved fridge, handed to the search screen through getRetornoParaPesquisa
	 * together with the column name from getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	@Override
	public void defineAcessos() {
		// The insert, edit and delete codes below share their leading digits with getModuloAcesso
		// and differ only in the last digit (1, 2, 3).
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0102000101"));
		setModuloEdita(Long.parseLong("0102000102"));
		setModuloApaga(Long.parseLong("0102000103"));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0102000100");
	}

	public Geladeira() {
		super();
		java.awt.Dimension d;
		this.setName("Geladeira");
		this.setLabelDescricao("Cadastro de Geladeiras");
		this.setLabelFormulario("Cadastro de geladeiras");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/geladeira.jpg"));
		textCodigo.setSize(d = new java.awt.Dimension(60, 20));
		textCodigo.setName("textCodigo");
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigo.setMaximumSize(d);
		textDescricao.setSize(d = new java.awt.Dimension(350, 20));
		textDescricao.setName("textDescricao");
		textDescricao.setPreferredSize(d);
		textDescricao.setMinimumSize(d);
		textDescricao.setMaximumSize(d);
		textCodigoSetor.setSize(d = new java.awt.Dimension(60, 20));
		textCodigoSetor.setName("textCodigoSetor");
		textCodigoSetor.setPreferredSize(d);
		textCodigoSetor.setMinimumSize(d);
		textCodigoSetor.setMaximumSize(d);
		// Looking the sector up when the code field loses focus keeps textDescricaoSetor in step
		// with what was typed; validaCampos depends on that text.
		textCodigoSetor.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				buscaSetor(textCodigoSetor.getText());
			}
		});
		buttonBuscaSetor.setFocusable(false);
		buttonBuscaSetor.setName("buttonBuscaSetor");
		buttonBuscaSetor.setText("");
		buttonBuscaSetor.setSize(d = new java.awt.Dimension(20, 20));
		buttonBuscaSetor.setPreferredSize(d);
		buttonBuscaSetor.setMinimumSize(d);
		buttonBuscaSetor.setMaximumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaSetor);
		buttonBuscaSetor.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buscaSetor();
			}
		});
		textDescricaoSetor.setSize(d = new java.awt.Dimension(200, 20));
		textDescricaoSetor.setName("textDescricaoSetor");
		textDescricaoSetor.setPreferredSize(d);
		textDescricaoSetor.setMinimumSize(d);
		textDescricaoSetor.setMaximumSize(d);
		textDescricaoSetor.setEditable(false);
		textDescricaoSetor.setFocusable(false);
		textPrateleira.setSize(d = new java.awt.Dimension(95, 20));
		textPrateleira.setName("textPrateleira");
		textPrateleira.setPreferredSize(d);
		textPrateleira.setMinimumSize(d);
		textPrateleira.setMaximumSize(d);
		buttonAdicionarPrateleira.setSize(d = new java.awt.Dimension(30, 20));
		buttonAdicionarPrateleira.setName("buttonAdicionarPrateleira");
		buttonAdicionarPrateleira.setPreferredSize(d);
		buttonAdicionarPrateleira.setMinimumSize(d);
		buttonAdicionarPrateleira.setMaximumSize(d);
		buttonAdicionarPrateleira.setMargin(new java.awt.Insets(2, 2, 2, 2));
		buttonAdicionarPrateleira.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				adicionarPrateleira();
			}
		});
		panelPrateleiras.setBorder(new TitledBorder("Prateleiras da geladeira"));
		panelPrateleiras.setSize(d = new java.awt.Dimension(200, 250));
		panelPrateleiras.setPreferredSize(d);
		panelPrateleiras.setMaximumSize(d);
		panelPrateleiras.setMinimumSize(d);
		modelPrateleiras = new javax.swing.table.DefaultTableModel(new Object[][] {}, new String[] { "Prateleiras" }) {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public Class getColumnClass(int column) {
				// Reports the class of the first row's value so the TableRowSorter compares cells
				// by that type; an empty table falls back to Object.
				Class returnValue = Object.class;
				if ((getRowCount() > 0) && (column >= 0) && (column < getColumnCount())
						&& (getValueAt(0, column) != null)) {
					returnValue = getValueAt(0, column).getClass();
				}
				return returnValue;
			}
		};
		tablePrateleiras = new JTable(modelPrateleiras);
		tablePrateleiras.setName("tablePrateleiras");
		// Because of this sorter, view row indexes differ from model indexes, which is why
		// removerPrateleira converts the selected row before reading the model.
		javax.swing.RowSorter<TableModel> sorterPrateleiras = new javax.swing.table.TableRowSorter<TableModel>(
				tablePrateleiras.getModel());
		tablePrateleiras.setRowSorter(sorterPrateleiras);
		// Delete removes the selected shelf. The table is never disabled by controlaCampos, so
		// this key works in every status.
		tablePrateleiras.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_DELETE)) {
					removerPrateleira();
				}
			}
		});
		scrollPrateleiras = new JScrollPane(tablePrateleiras);
		scrollPrateleiras.setSize(d = new java.awt.Dimension(100, 150));
		scrollPrateleiras.setPreferredSize(d);
		scrollPrateleiras.setMaximumSize(d);
		scrollPrateleiras.setMinimumSize(d);
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new java.awt.Insets(1, 1, 1, 1);
		painelCentral.add(labelCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		c.gridwidth = 3;
		painelCentral.add(textDescricao, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(labelSetor, c);
		c.gridx++;
		painelCentral.add(textCodigoSetor, c);
		c.gridx++;
		painelCentral.add(buttonBuscaSetor, c);
		c.gridx++;
		painelCentral.add(textDescricaoSetor, c);


		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 2;
		painelCentral.add(checkInativa, c);
		checkInativa.setName("checkInativa");
		c.gridy++;
		c.gridx = 1;
		c.gridwidth = 4;
		painelCentral.add(panelPrateleiras, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// Empty filler panel with weight 1 in both directions takes up the extra space, so the
		// fields stay packed at the top left of painelCentral.
		painelCentral.add(new JPanel(), c);
		c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		panelPrateleiras.add(labelPrateleira, c);
		c.gridy++;
		panelPrateleiras.add(textPrateleira, c);
		c.gridx++;
		panelPrateleiras.add(buttonAdicionarPrateleira, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridheight = 2;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelPrateleiras.add(scrollPrateleiras, c);
		service = new GeladeiraService();

		// Starts the shelf list sorted ascending on its single column.
		tablePrateleiras.getRowSorter().toggleSortOrder(0);

		controlaCampos();

		// Runs after every component has been added so the upper-case setting also covers the
		// fields built above.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

	}


	/**
	 * Blank input clears both sector fields. An unknown code in the default branch shows "Não
	 * cadastrado", and validaCampos later rejects that exact text. Lookup errors are only shown to
	 * the user, so the description keeps its previous text.
	 */
	private void buscaSetor(String codigo) {
		if (Funcoes.textoVazio(codigo)) {
			textCodigoSetor.setText("");
			textDescricaoSetor.setText("");
			return;
		}
		try {
			AbstractThreadVO setor = setorService.getVO(Variaveis.filialPadrao, codigo);
			if (setor != null) {
				textDescricaoSetor.setText(((SetorVO) setor).getDescricao());
			} else {
				textDescricaoSetor.setText("Não cadastrado");
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Geladeira:252");
		}
	}

	private void buscaSetor() {
		// Both fields are cleared before the dialog opens, so cancelling the search leaves the
		// sector empty rather than keeping the old one.
		try {
			textCodigoSetor.setText("");
			textDescricaoSetor.setText("");
			AbstractThreadVO bean = setorService.pesquisaVO(getTopLevelAncestor(), new SetorVO(),
					"Pesquisando setores", false);
			if (bean != null) {
				SetorVO setVO = (SetorVO) bean;
				textCodigoSetor.setText(Integer.toString(setVO.getCodigo()));
				textDescricaoSetor.setText(setVO.getDescricao());
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Geladeira:268");
		}
	}

	public void pressioneiF2() {
		// F2 opens the sector search only while the sector code field has focus; otherwise it does
		// nothing.
		if (textCodigoSetor.hasFocus()) {
			buscaSetor();
			return;
		}
	}


	/**
	 * The code field is always read-only; every other input is enabled only when the status is 2
	 * or 3.
	 */
	protected void controlaCampos() {
		textCodigo.setEnabled(false);
		textDescricao.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		textCodigoSetor.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		textDescricaoSetor.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		checkInativa.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		buttonBuscaSetor.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		buttonAdicionarPrateleira.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));
		textPrateleira.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

	}

	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		textCodigoSetor.setText("");
		textDescricaoSetor.setText("");
		checkInativa.setSelected(false);
		textPrateleira.setText("");
		limparPrateleiras();
		// A fresh empty list drops the flags of any earlier fridge, so the next save starts with
		// no pending shelf inserts or removals.
		prateleiras = new ArrayList<GeladeiraPrateleiraBean>();
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			// Returns null both when the user cancels the dialog and when the lookup throws, after
			// showing the error.
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new GeladeiraVO(), "Pesquisando geladeiras", false);
			if (vo == null)
				return null;
			return (GeladeiraBean) service.voToBean((GeladeiraVO) vo, GeladeiraBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Geladeira:216");
		}
		return null;
	}

	private void limparPrateleiras() {
		while (modelPrateleiras.getRowCount() > 0) {
			modelPrateleiras.removeRow(0);
		}
	}

	/**
	 * Expects validaCampos to have passed: an empty sector code, or an empty fridge code outside
	 * status 2, makes Integer.parseInt throw NumberFormatException.
	 */
	protected AbstractThreadBean getBeanPreenchido() {
		GeladeiraBean bean = new GeladeiraBean();
		FilialVO filial = new FilialVO();
		SetorVO setor = new SetorVO();
		// In status 2 the current login is recorded as the user and no code is taken from the
		// form. In any other status the existing code is parsed from textCodigo.
		if (getStatus() == 2) {
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			bean.setUsuario(usuario);
		} else {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		bean.setDescricao(textDescricao.getText());
		bean.setInativa(checkInativa.isSelected());
		bean.setFilial(filial);
		setor.setFilial(filial);
		setor.setCodigo(Integer.parseInt(textCodigoSetor.getText()));
		bean.setSetor(setor);
		// The list is passed as is, flags included, so the service gets shelves to insert
		// (inserir) and to delete (remover) in one bean.
		bean.setPrateleiras(prateleiras);
		return bean;
	}

	@Override
	public boolean validaCampos() {
		// A sector counts as given only if its code is filled in and its lookup did not end in
		// "Não cadastrado".
		if (!Funcoes.textoVazio(textCodigoSetor.getText()) && !textDescricaoSetor.getText().equalsIgnoreCase("Não cadastrado")) {
			if (modelPrateleiras.getRowCount() == 0) {
				Funcoes.mensagem(this, "Não existem prateleiras cadastradas.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPrateleira);
				return false;
			}
			try {

				// Only an existing fridge (code present) that is being marked inactive is checked
				// against the database.
				if (!Funcoes.textoVazio(textCodigo.getText())
						&& (checkInativa.isSelected())
						&& (!new GeladeiraDao().podeDesativarRemoverGeladeira(Variaveis.filialPadrao,
								textCodigo.getText()))) {
					Funcoes.mensagem(this, "A geladeira não pode ser inativada." + "\nHá estantes/pacotes com tubos na mesma.", Funcoes.MENSAGEM_AVISO);
					return false;
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar se a geladeira pode ser inativada.", e.getStackTrace());
				return false;
			}
			try {

				// Shelves that are flagged for removal but were added in this session (inserir)
				// were never stored, so they skip the database check.
				for (int i = 0; i < prateleiras.size(); i++) {
					GeladeiraPrateleiraBean prat = prateleiras.get(i);

					if ((prat.isRemover())
							&& (!prat.isInserir())
							&& (!new GeladeiraPrateleiraDao().podeRemoverPrateleira(prat.getFilial().getCodigo()
									.toString(), prat.getGeladeira().getCodigo().toString(), prat.getCodigo()
									.toString()))) {
						Funcoes.mensagem(this, "A prateleira \"" + prat.getCodigo()
								+ "\" não pode ser excluída."
								+ "\nHá estantes/pacotes com tubos na mesma.", Funcoes.MENSAGEM_AVISO);
						return false;
					}
				}
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar se as prateleiras podem ser excluídas.",
						e.getStackTrace());
				return false;
			}
			// A blank description fails validation here without any message.
			if (Funcoes.textoVazio(textDescricao.getText()) || (modelPrateleiras.getRowCount() <= 0))
				return false;
			return true;
		} else {
			Funcoes.mensagem(this, "Setor não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textCodigoSetor);
		}
		return false;
	}

	/**
	 * Codes are compared ignoring case. Re-adding a code that is flagged for removal clears the
	 * flag on the same bean instead of creating a duplicate; a code that is still visible is
	 * refused with a warning. Blank input adds nothing but still clears the field and returns
	 * focus to it.
	 */
	public void adicionarPrateleira() {
		if (prateleiras == null) {
			prateleiras = new ArrayList<GeladeiraPrateleiraBean>();
		}
		GeladeiraPrateleiraBean prateleira = null;
		if (!Funcoes.textoVazio(textPrateleira.getText())) {
			Iterator<GeladeiraPrateleiraBean> it = prateleiras.iterator();
			while (it.hasNext()) {
				GeladeiraPrateleiraBean gpb = it.next();
				if (gpb.getCodigo().equalsIgnoreCase(textPrateleira.getText())) {
					if (!gpb.isRemover()) {
						Funcoes.mensagem(this, "Prateleira já cadastrada", Funcoes.MENSAGEM_AVISO);
						return;
					}
					prateleira = gpb;
					prateleira.setRemover(false);
				}
			}
			if (prateleira == null) {
				prateleira = new GeladeiraPrateleiraBean();
				prateleira.setCodigo(textPrateleira.getText());
				// New shelves are flagged inserir so the save inserts them and validaCampos skips
				// the removal check if they are removed again.
				prateleira.setInserir(true);
				prateleiras.add(prateleira);
			}
			limparPrateleiras();
			popularPrateleiras();
		}
		textPrateleira.setText("");
		ScreenUtil.requisitarFoco(textPrateleira);
	}

	/**
	 * Removal is soft: the matching bean is only flagged remover and disappears from the table,
	 * but stays in prateleiras so the save can delete it. Example: with shelves A, B, C sorted and
	 * view row 1 selected, the converted model index reads "B" and only B is flagged.
	 */
	public void removerPrateleira() {
		if ((tablePrateleiras.getSelectedRowCount() > 0)
				&& (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			int row = tablePrateleiras.getRowSorter().convertRowIndexToModel(tablePrateleiras.getSelectedRow());
			String prat = (String) modelPrateleiras.getValueAt(row, 0);
			Iterator<GeladeiraPrateleiraBean> it = prateleiras.iterator();

			while (it.hasNext()) {

				GeladeiraPrateleiraBean gpb = it.next();
				if (prat.equalsIgnoreCase(gpb.getCodigo())) {
					gpb.setRemover(true);
					limparPrateleiras();
					popularPrateleiras();
				}
			}
		}
	}

	@Override
	public void salvar() {
		// This local service hides the inherited service field for the rest of the method.
		GeladeiraService service = new GeladeiraService();
		if (validaCampos()) {
			GeladeiraBean bean = (GeladeiraBean) getBeanPreenchido();
			if (bean != null) {
				try {
					// Status 2 is written as operation 0 and any other status as 1; excluir uses
					// operation 2. Nothing is committed until arquivaSQL runs.
					service.gravaAutoCopiaSemCommit(bean, ((getStatus() == 2) ? 0
							: 1), Variaveis.filialPadrao, getCopiaFiliais());

					// Read from the bean after the write call, and stored before the commit and
					// the clearing of the form.
					retornoParaPesquisa = bean.getCodigo().toString();
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						// Rollback errors are swallowed so the original failure message is the one
						// shown.
						Conexao.anulaSQL();
					} catch (SQLException e1) {
					}
					ErrorLogger.mostraMensagem(this, "Não foi possível salvar geladeira." + "\n" + e.getMessage(),
							e.getStackTrace());
				}
			}
		}
	}

	@Override
	public void excluir() {
		// The search dialog runs here; filling the form, confirming and deleting are queued to the
		// event thread.
		beanDelete = (GeladeiraBean) pesquisar();
		if (beanDelete != null) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(Geladeira.this, "Deseja excluir o registro selecionado?",
							Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {
							new GeladeiraService().gravaAutoCopiaSemCommit(
									beanDelete, 2, Variaveis.filialPadrao,
									getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {
							}
							Funcoes.mensagem(
									Laboratorio.getInstancia(),
									"Não foi possível excluir geladeira."
											+ "\n" + e.getMessage(), Funcoes.MENSAGEM_AVISO);
						}
					}
					// Runs whether the user confirmed, declined or the delete failed, so the form
					// is always left empty afterwards.
					limparCampos();
					beanDelete = null;
				}
			});
		}
	}

	@Override
	public void novo() {
		// Clears before super.novo() so the inherited status change and field enabling start from
		// an empty form and an empty shelf list.
		limparCampos();
		super.novo();
		ScreenUtil.requisitarFoco(textDescricao);

	}

	protected void preencherCampos(AbstractThreadBean bean) {
		GeladeiraBean gelBean = (GeladeiraBean) bean;
		textCodigo.setText(Integer.toString(gelBean.getCodigo()));
		textDescricao.setText(gelBean.getDescricao());
		textCodigoSetor.setText(Integer.toString(gelBean.getSetor().getCodigo()));
		textDescricaoSetor.setText(gelBean.getSetor().getDescricao());
		checkInativa.setSelected(gelBean.getInativa());
		limparPrateleiras();
		// A new list is built so adding to or removing from the form's list leaves the bean's list
		// object unchanged. The shelf beans themselves are shared, so flag changes reach them.
		prateleiras = new ArrayList<GeladeiraPrateleiraBean>(gelBean.getPrateleiras());

		popularPrateleiras();
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * Passed to every save and delete as the setting that decides which branches receive a copy of
	 * the record.
	 */
	public String getCopiaFiliais() {
		return ParametrosGerais.getCopiaGeladeira();
	}

	private void popularPrateleiras() {
		// Appends rows without clearing, so callers run limparPrateleiras first; otherwise every
		// shelf would appear twice.
		for (GeladeiraPrateleiraBean gpb : prateleiras) {
			if (!gpb.isRemover()) {
				modelPrateleiras.addRow(new Object[] { gpb.getCodigo() });
			}
		}
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		return "gel_codigo";
	}

}
