/*
 * Swing register form for estante records, built on FrmCadPadraoBean, which supplies the status,
 * the central panel and the new/edit flow. The fields are enabled from the current status and from
 * podeAlterar, which the service sets when a record is loaded. getBeanPreenchido and
 * preencherCampos convert between the fields and an EstanteBean. Saving and deleting go through
 * gravaAutoCopiaSemCommit with the default filial and the copy setting, then commit with
 * Conexao.arquivaSQL, or roll back with anulaSQL if the write fails.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public class Estante extends FrmCadPadraoBean {

	/**
	 * Sets the access, insert, edit and delete module codes. Parsing drops the leading zero, so
	 * "0102000201" becomes 102000201.
	 */
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0102000201"));
		setModuloEdita(Long.parseLong("0102000202"));
		setModuloApaga(Long.parseLong("0102000203"));
	}

	public static long getModuloAcesso() {
		return Long.parseLong("0102000200");
	}

	private JLabel
		labelCodigo = new JLabel("C\u00f3digo:"),
		labelLinhas = new JLabel("Linhas:"),
		labelColunas = new JLabel("Colunas:"),
		labelIdentificador = new JLabel("Identificador:");

	private TTextField
		textCodigo = new TTextField(DescritorIdentificacaoEstante.getMaxDigitosEstante(), TTextField.INTEIRO),
		textLinhas = new TTextField(5, TTextField.INTEIRO),
		textColunas = new TTextField(5, TTextField.INTEIRO),
		textIdentificador = new TTextField(10, TTextField.TEXTO);

	private JCheckBox
		checkboxIgnorar = new JCheckBox("Ignorar linhas/colunas"),
		checkboxReutilizar = new JCheckBox("Reutilizar");

	/**
	 * Turns false when the service reports that the loaded record may not be changed, which locks
	 * rows, columns and the ignore checkbox. limparCampos resets it to true.
	 */
	private boolean podeAlterar = true;

	/**
	 * Holds the record picked for deletion while the deferred delete runs. While it is non-null,
	 * preencherCampos skips its warning.
	 */
	private EstanteBean beanDelete = null;

	AbstractThreadService service = new EstanteService();

	/**
	 * Code of the last saved record, passed back to the search together with the column name from
	 * getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa = "";

	public Estante() {
		setName("Estante");
		setLabelDescricao("Cadastro de estantes");
		setLabelFormulario("Cadastro de estantes");

		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/estante.jpg"));

		checkboxIgnorar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verificaIgnorar();
			}
		});

		checkboxIgnorar.setName("checkboxIgnorar");
		Dimension d;

		textCodigo.setSize(d = new Dimension(85, 20));
		textCodigo.setName("textCodigo");
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);
		textCodigo.setMaximumSize(d);

		textLinhas.setSize(d = new Dimension(60, 20));
		textLinhas.setName("textLinhas");
		textLinhas.setPreferredSize(d);
		textLinhas.setMinimumSize(d);
		textLinhas.setMaximumSize(d);

		textColunas.setSize(d = new Dimension(60, 20));
		textColunas.setName("textColunas");
		textColunas.setPreferredSize(d);
		textColunas.setMinimumSize(d);
		textColunas.setMaximumSize(d);

		textIdentificador.setSize(d = new Dimension(100, 20));
		textIdentificador.setName("textIdentificador");
		textIdentificador.setPreferredSize(d);
		textIdentificador.setMinimumSize(d);
		textIdentificador.setMaximumSize(d);

		// Labels go in column 0 and fields in column 1. The checkboxes also land in column 1,
		// because gridx is not reset before them. The last filler panel spans both columns with
		// weight 1, so it takes up the spare space and keeps the rows packed at the top left.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		painelCentral.add(labelCodigo, c);

		c.gridx++;
		painelCentral.add(textCodigo, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelIdentificador, c);
		c.gridx++;
		painelCentral.add(textIdentificador, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelLinhas, c);

		c.gridx++;
		painelCentral.add(textLinhas, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelColunas, c);

		c.gridx++;
		painelCentral.add(textColunas, c);

		c.gridy++;
		painelCentral.add(checkboxIgnorar, c);
		checkboxIgnorar.setName("checkboxIgnorar");

		c.gridy++;
		painelCentral.add(checkboxReutilizar, c);
		checkboxReutilizar.setName("checkboxReutilizar");

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		// Applies the status rules before the form is first shown.
		controlaCampos();
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

	}

	private void verificaIgnorar() {
		textLinhas.setEnabled(!checkboxIgnorar.isSelected());
		textColunas.setEnabled(!checkboxIgnorar.isSelected());
	}

	/**
	 * Only statuses 2 and 3 allow input; every other status disables all fields. The code field is
	 * never editable. Identifier and Reutilizar ignore podeAlterar, so they stay editable on a
	 * locked record.
	 */
	protected void controlaCampos() {
		textCodigo.setEnabled(false);
		textLinhas.setEnabled((getStatus() == 3 || getStatus() == 2) && podeAlterar);
		textColunas.setEnabled((getStatus() == 3 || getStatus() == 2) && podeAlterar);
		textIdentificador.setEnabled(getStatus() == 3 || getStatus() == 2);
		checkboxIgnorar.setEnabled((getStatus() == 3 || getStatus() == 2) && podeAlterar);
		checkboxReutilizar.setEnabled(getStatus() == 3 || getStatus() == 2);
	}

	/**
	 * The code is set only in status 3; in status 2 it is left unset. Rows and columns are parsed
	 * only when the ignore box is unchecked, and Integer.parseInt throws on empty text.
	 * validaCampos must therefore pass first, as it does in salvar.
	 */
	protected AbstractThreadBean getBeanPreenchido() {
		EstanteBean bean = new EstanteBean();

		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		if (getStatus() == 3)
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		bean.setFilial(filial);
		bean.setIdentificador(textIdentificador.getText());
		if (checkboxIgnorar.isSelected())
			bean.setPacote(true);
		else {
			bean.setPacote(false);
			bean.setLinhas(Integer.parseInt(textLinhas.getText()));
			bean.setColunas(Integer.parseInt(textColunas.getText()));
		}
		bean.setReutilizar(checkboxReutilizar.isSelected());

		return bean;
	}

	protected void limparCampos() {
		textCodigo.setText("");
		textLinhas.setText("");
		textColunas.setText("");
		textIdentificador.setText("");
		checkboxIgnorar.setSelected(false);
		checkboxReutilizar.setSelected(false);

		podeAlterar = true;
		beanDelete = null;
	}

	/**
	 * Returns null when the search is cancelled (null VO) or when it fails; a failure shows its
	 * error first.
	 */
	protected AbstractThreadBean pesquisar() {
		try {
			AbstractThreadVO vo = service.pesquisaVO(getTopLevelAncestor(), new EstanteVO(), "Pesquisando estantes", false);
			if (vo == null)
				return null;
			return (EstanteBean) service.voToBean((EstanteVO) vo, EstanteBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Estante:149");
			return null;
		}
	}

	/**
	 * The identifier is always required, while rows and columns are required only when the ignore
	 * box is unchecked. The first empty field gets the warning and the focus.
	 */
	public boolean validaCampos() {
		if (Funcoes.textoVazio(textIdentificador.getText())) {
			Funcoes.mensagem(this, "Campo Identificador n\u00e3o preenchido!", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textIdentificador);
			return false;
		}
		if (!checkboxIgnorar.isSelected()) {
			if (Funcoes.textoVazio(textLinhas.getText())) {
				Funcoes.mensagem(this, "Campo Linhas n\u00e3o preenchido!", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textLinhas);
				return false;
			}
			if (Funcoes.textoVazio(textColunas.getText())) {
				Funcoes.mensagem(this, "Campo Colunas n\u00e3o preenchido!", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textColunas);
				return false;
			}
		}
		return true;
	}

	protected void preencherCampos(AbstractThreadBean bean) {
		EstanteBean estBean = (EstanteBean) bean;
		textCodigo.setText(Integer.toString(estBean.getCodigo().intValue()));
		// For a pacote record the rows and columns text is not written, so those fields keep
		// whatever they held before.
		if (Boolean.TRUE.equals(estBean.isPacote())) {
			checkboxIgnorar.setSelected(true);
		} else {
			textLinhas.setText(Integer.toString(estBean.getLinhas().intValue()));
			textColunas.setText(Integer.toString(estBean.getColunas().intValue()));
		}
		textIdentificador.setText(estBean.getIdentificador());
		checkboxIgnorar.setSelected(estBean.isPacote() == null ? false : estBean.isPacote().booleanValue());
		checkboxReutilizar.setSelected(estBean.getReutilizar() == null ? false : estBean.getReutilizar().booleanValue());
		// If the query fails, podeAlterar keeps its previous value.
		try {
			podeAlterar = ((EstanteService) service).podeAlterarRemoverEstante(Variaveis.filialPadrao, estBean.getCodigo().toString());
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel carregar dados da estante.\n" + e.getMessage(), e.getStackTrace());
		}
		// The warning is skipped during deletion, where beanDelete is set.
		if (!podeAlterar && beanDelete == null)
			Funcoes.mensagem(this, "A estante possui tubos.\nSomente o identificador da estante poder\u00e1 ser modificado.", Funcoes.MENSAGEM_AVISO);
		// controlaCampos runs last, so its status and podeAlterar rule decides the final enabled
		// state of the rows and columns fields.
		verificaIgnorar();
		controlaCampos();
	}

	public void editar() {
		super.editar();
		ScreenUtil.requisitarFoco(textIdentificador);
	}

	public void novo() {
		super.novo();
		ScreenUtil.requisitarFoco(textIdentificador);
	}

	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaEstante();
	}

	public void excluir() {
		beanDelete = (EstanteBean) pesquisar();
		if (beanDelete != null) {
			// The record is filled in before the confirmation dialog so the user sees what will be
			// deleted. Only YES_OPTION deletes it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preencherCampos(beanDelete);
					if (Funcoes.mensagem(Estante.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						try {
							// Operation 2 is used for deletion; salvar uses 0 in status 2 and 1
							// otherwise.
							service.gravaAutoCopiaSemCommit(beanDelete, 2, Variaveis.filialPadrao, getCopiaFiliais());
							Conexao.arquivaSQL();
						} catch (Exception e) {
							// Rollback errors are swallowed so that the original error message is
							// still shown.
							try { Conexao.anulaSQL(); } catch (Exception e1) {}
							Funcoes.mensagem(Laboratorio.getInstancia(), e.getMessage(), Funcoes.MENSAGEM_AVISO);
						}
					}
					// The form is cleared whether the user confirmed, declined or the delete
					// failed.
					limparCampos();
					beanDelete = null;
				}});
		}
	}

	public void salvar() {
		if (validaCampos()) {
			EstanteBean bean = (EstanteBean) getBeanPreenchido();
			if (bean != null) {
				try {
					service.gravaAutoCopiaSemCommit(bean, getStatus() == 2 ? 0 : 1, Variaveis.filialPadrao, getCopiaFiliais());
					// This is read after the write. In status 2 the form sets no code, so this
					// line depends on the bean holding one after gravaAutoCopiaSemCommit.
					retornoParaPesquisa = bean.getCodigo().toString();
					Conexao.arquivaSQL();
					limparCampos();
					// Back to status 1, where controlaCampos disables every field.
					setStatus(1);
					controlaCampos();
				} catch (Exception e) {
					try { Conexao.anulaSQL(); } catch (Exception e1) {}
					ErrorLogger.mostraMensagem(getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	public String getCampoRetornoParaPesquisa() {
		return "ett_codigo";
	}

}
