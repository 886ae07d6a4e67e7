/*
 * Swing form for stock cells, backed by CelulaEstoqueService and the CelulaEstoqueBean/VO pair
 * inherited through FrmCadPadraoBean. pesquisar turns a chosen VO into a bean, and preencherCampos
 * shows it. getBeanPreenchido builds a bean back from the fields, and salvar writes it with
 * gravaAutoCopiaSemCommit, then commits with Conexao.arquivaSQL or rolls back with
 * Conexao.anulaSQL. Both validaCampos and excluir call verificaOutraCelulaPadrao and, when it
 * reports no other default cell, prompt the user to keep this cell as default or to pick another.
 * That other cell is updated right away, before the save or delete of the current one. Field
 * enabling follows the inherited status: 2 while creating, 3 while editing.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * <b>Title:</b> evtevex - CelulaEstoque
 * <p>
 * <b>Description:</b> Formul&aacute;rio para cadastro de c&eacute;lulas de estoque
 * </p>
 *
 */
public class CelulaEstoque extends FrmCadPadraoBean {

	private JLabel labelCodigo = new JLabel("C\u00f3digo:");
	private JLabel labelDescricao = new JLabel("Descri\u00e7\u00e3o:");
	/**
	 * Code is display only; it stays disabled and is filled only from a loaded bean.
	 */
	private TTextField textCodigo = new TTextField(3, TTextField.TEXTO);
	private TTextField textDescricao = new TTextField(100, TTextField.TEXTO);
	private JCheckBox checkPadrao = new JCheckBox("Padr\u00e3o");
	private JCheckBox checkInativa = new JCheckBox("Inativa");
	private JCheckBox checkBaixarAutomatico = new JCheckBox("Baixar estoque automaticamente quando adicionar material");

	public static final Long ACESSO_TELA = new Long(101300500);
	public static final Long ACESSO_INSERIR = new Long(101300501);
	public static final Long ACESSO_EDITAR = new Long(101300502);
	public static final Long ACESSO_APAGAR = new Long(101300503);

	private String retornoParaPesquisa = "";

	public CelulaEstoque() {
		super();
		this.setName("CelulaEstoque");
		setLabelFormulario("Cadastro de c\u00e9lulas de estoque");
		setLabelDescricao("Cadastro de c\u00e9lulas de estoque para armazenamento de materiais");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_materiais_celula_estoque.jpg"));
		textCodigo.setEnabled(false);
		textCodigo.setName("textCodigo");
		Dimension d = new Dimension(60, 20);
		textCodigo.setSize(d);
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigo.setMaximumSize(d);
		d = new Dimension(300, 20);
		textDescricao.setSize(d);
		textDescricao.setName("textDescricao");
		textDescricao.setPreferredSize(d);
		textDescricao.setMinimumSize(d);
		textDescricao.setMaximumSize(d);
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 0);
		painelCentral.add(labelCodigo, c);
		c.gridx++;
		painelCentral.add(textCodigo, c);
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescricao, c);
		c.gridy++;
		c.gridx = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(checkPadrao, c);
		checkPadrao.setName("checkPadrao");
		c.gridy++;
		painelCentral.add(checkInativa, c);
		checkInativa.setName("checkInativa");
		c.gridy++;
		checkBaixarAutomatico.setToolTipText("Todas as entradas de estoque conciliadas na c\u00e9lula gerar\u00e3o uma sa\u00edda de estoque autom\u00e1tica.");
		painelCentral.add(checkBaixarAutomatico, c);
		checkBaixarAutomatico.setName("checkBaixarAutomatico");
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// The empty filler panel takes all remaining weight in both directions, pushing the fields
		// to the top left.
		painelCentral.add(new JPanel(), c);
		// The service must exist before any action runs, since excluir, pesquisar and validaCampos
		// call it through this field.
		this.service = new CelulaEstoqueService();
		controlaCampos();
		Funcoes.defineUpperCase(painelCentral, ParametrosGerais.getUpperCase());
	}

	@Override
	public void excluir() {
		// The search runs right away; the confirmation, the default-cell checks and the delete are
		// queued with invokeLater, and every path ends by clearing the fields.
		final CelulaEstoqueBean beanDelete = (CelulaEstoqueBean) pesquisar();
		if (beanDelete != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(CelulaEstoque.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {
							// A false result leads to the "no default cell" prompt, so the user
							// must either cancel or name a replacement before this cell is
							// deleted.
							if (!((CelulaEstoqueService) service).verificaOutraCelulaPadrao(beanDelete)) {
								int resposta = JOptionPane.showOptionDialog(CelulaEstoque.this, "N\u00e3o h\u00e1 uma c\u00e9lula de estoque padr\u00e3o.\n"
										+ "Deseja cancelar a exclus\u00e3o ou escolher outra c\u00e9lula de estoque?", "C\u00e9lula padr\u00e3o",
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Cancelar exclus\u00e3o",
												"Escolher outra c\u00e9lula" }, "Cancelar exclus\u00e3o");
								// The first option, "Cancelar exclusão", is returned as YES_OPTION
								// (index 0).
								if (resposta == JOptionPane.YES_OPTION) {
									limparCampos();
									return;
								} else {
									AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new CelulaEstoqueVO(), "Escolha a nova c\u00e9lula padr\u00e3o", true);
									CelulaEstoqueBean bean = null;
									if (vo == null) {
										Funcoes.mensagem(
												CelulaEstoque.this,
												"Nenhuma c\u00e9lula foi selecionada.\n"
														+ "A exclus\u00e3o ser\u00e1 cancelada.",
												JOptionPane.WARNING_MESSAGE);
										limparCampos();
										return;
									} else {
										try {
											bean = (CelulaEstoqueBean) service.voToBean((CelulaEstoqueVO) vo, CelulaEstoqueBean.class);
											if (bean != null) {
												bean.setPadrao(true);
												// The chosen cell is saved as default with its own
												// branch code, before the delete below.
												service.update(bean, null, bean.getFilial().getCodigo().toString(), null);
											}
										} catch (Exception e) {
											ErrorLogger.mostraMensagem(CelulaEstoque.this, "N\u00e3o foi poss\u00edvel configurar a c\u00e9lula padr\u00e3o.", e
													.getStackTrace(), "CelulaEstoque:122");
										}
									}
								}
							}
							// Delete and commit share the try block, so any exception from either
							// path triggers the rollback.
							service.gravaAutoCopiaSemCommit(beanDelete, AbstractThreadService.DELETE, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e) {
							try {
								Conexao.anulaSQL();
							} catch (SQLException e1) {
							}
							ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace(), "CelulaEstoque: 136");
						}
					}
					limparCampos();
				}
			});
		}
	}

	@Override
	protected void controlaCampos() {
		boolean ativar = (getStatus() == 3 ) || (getStatus() == 2);
		textDescricao.setEnabled(ativar);
		checkPadrao.setEnabled(ativar);
		checkInativa.setEnabled(ativar);
		checkBaixarAutomatico.setEnabled(ativar);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		CelulaEstoqueBean bean = new CelulaEstoqueBean();
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		// The code is set only while editing and only when numeric; in status 2 the bean carries
		// no code. filialPadrao must parse as an int, or this throws NumberFormatException.
		if (getStatus() == 3 && Funcoes.isNumeric(textCodigo.getText())) {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		bean.setPadrao(checkPadrao.isSelected());
		bean.setInativa(checkInativa.isSelected());
		bean.setBaixarAutomatico(checkBaixarAutomatico.isSelected());
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaCelulaEstoque();
	}

	@Override
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		checkPadrao.setSelected(false);
		checkInativa.setSelected(false);
		checkBaixarAutomatico.setSelected(false);
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new CelulaEstoqueVO(), "Pesquisando c\u00e9lulas", false);
			if (vo == null) {
				return null;
			}
			return (CelulaEstoqueBean) service.voToBean((CelulaEstoqueVO) vo, CelulaEstoqueBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "CelulaEstoque:187");
			return null;
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		CelulaEstoqueBean celulaBean = (CelulaEstoqueBean) bean;
		textCodigo.setText(String.valueOf(celulaBean.getCodigo()));
		textDescricao.setText(celulaBean.getDescricao());
		// Missing flags (null Booleans) are shown as unchecked.
		checkPadrao.setSelected(celulaBean.getPadrao() == null ? false : celulaBean.getPadrao());
		checkInativa.setSelected(celulaBean.getInativa() == null ? false : celulaBean.getInativa());
		checkBaixarAutomatico.setSelected(celulaBean.getBaixarAutomatico() == null ? false : celulaBean.getBaixarAutomatico());
		textCodigo.setEnabled(false);
	}

	@Override
	public boolean validaCampos() {
		boolean haCelulaPadrao = false;
		if (Funcoes.textoVazio(textDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descri\u00e7\u00e3o n\u00e3o preenchido", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		} else {
			try {
				// The bean built here has no code when creating, so the check runs without this
				// cell's code in that case.
				haCelulaPadrao = ((CelulaEstoqueService) service).verificaOutraCelulaPadrao((CelulaEstoqueBean) getBeanPreenchido());
			} catch (ThreadDaoException tde) {
				Funcoes.mensagem(this, "N\u00e3o foi poss\u00edvel verificar se h\u00e1 outra c\u00e9lula marcada como padr\u00e3o.", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (checkPadrao.isSelected() && haCelulaPadrao) {
				int resposta = Funcoes.mensagem(this, "Outra c\u00e9lula j\u00e1 est\u00e1 definida como padr\u00e3o.\n"
						+ "Deseja que a c\u00e9lula corrente seja a nova c\u00e9lula padr\u00e3o?", Funcoes.MENSAGEM_PERGUNTA, true);
				// Answering YES keeps this cell checked as default; nothing here unmarks the other
				// cell.
				if (resposta == JOptionPane.NO_OPTION) {
					checkPadrao.setSelected(false);
				}
			} else if ((checkInativa.isSelected() || !checkPadrao.isSelected()) && !haCelulaPadrao) {
				int resposta = JOptionPane.showOptionDialog(this, "N\u00e3o h\u00e1 c\u00e9lula padr\u00e3o.\nDeseja manter essa c\u00e9lula como padr\u00e3o ou escolher outra c\u00e9lula?",
						"C\u00e9lula padr\u00e3o", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Manter", "Escolher outra c\u00e9lula" }, "Manter");
				// "Manter" is option index 0, returned as YES_OPTION; closing the dialog returns
				// CLOSED_OPTION and falls to the else branch, the same as choosing another cell.
				if (resposta == JOptionPane.YES_OPTION) {
					checkPadrao.setSelected(true);
				} else {
					AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new CelulaEstoqueVO(), "Escolha a nova c\u00e9lula padr\u00e3o", true);
					CelulaEstoqueBean bean = null;
					if (vo != null) {
						try {
							bean = (CelulaEstoqueBean) service.voToBean((CelulaEstoqueVO) vo, CelulaEstoqueBean.class);
							if (bean != null) {
								bean.setPadrao(true);
								service.update(bean, null, bean.getFilial().getCodigo().toString(), null);
							}
						} catch (Exception e) {
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e3o foi poss\u00edvel configurar a c\u00e9lula padr\u00e3o.", e.getStackTrace(), "CelulaEstoque:233");
						}
					} else {
						Funcoes.mensagem(this, "Nenhuma c\u00e9lula foi selecionada.\nA c\u00e9lula corrente ser\u00e1 marcada como padr\u00e3o novamente.", JOptionPane.WARNING_MESSAGE);
						checkPadrao.setSelected(true);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Define os códigos de acesso a essa tela
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		// Parsing drops the leading zero, so "0101300501" gives 101300501, the value of
		// ACESSO_INSERIR; the same holds for the other three codes and ACESSO_TELA.
		setModuloInsere(Long.parseLong("0101300501"));
		setModuloEdita(Long.parseLong("0101300502"));
		setModuloApaga(Long.parseLong("0101300503"));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0101300500");
	}

	@Override
	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	@Override
	public void novo() {
		super.novo();
		ScreenUtil.requisitarFoco(textDescricao);
	}

	@Override
	public void salvar() {
		if (validaCampos()) {
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					// Status 2 passes mode 0, any other status passes mode 1. The bean's code must
					// be non-null once the write returns, or toString throws and the catch rolls
					// back. Fields are cleared and status returns to 1 only after a successful
					// commit.
					new CelulaEstoqueService().gravaAutoCopiaSemCommit(bean, (getStatus() == 2) ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
					retornoParaPesquisa = ((CelulaEstoqueBean) bean).getCodigo().toString();
					Conexao.arquivaSQL();
					limparCampos();
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(),
							"N\u00e3o foi poss\u00edvel salvar a c\u00e9lula de estoque.\n" + e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name of the key the search screen reads back, paired with retornoParaPesquisa.
		return "cel_codigo";
	}

}
