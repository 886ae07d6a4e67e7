/*
 * Registration form for "procedência de não conformidade" records. It lays out a code field, a
 * description field and a checkbox, and moves their values into and out of a
 * ProcedenciaNaoConformidadeBean. Saving and searching go through
 * ProcedenciaNaoConformidadeService. The inherited status decides which fields can be edited, so
 * controlaCampos runs after construction and again after every save that clears the form. A search
 * turns the chosen VO into a key map and reloads the full bean, which preencherCampos then shows.
 * Saving validates first, builds the bean and writes it, then calls Conexao.arquivaSQL on success
 * or Conexao.anulaSQL on failure.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ProcedenciaNaoConformidadeBean;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.ProcedenciaNaoConformidadeService;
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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProcedenciaNaoConformidade extends FrmCadPadraoBean {

	private JLabel labelCodigo    = new JLabel("Código:");
	private JLabel labelDescricao = new JLabel("Descrição:");
	
	private JCheckBox checkSolicitarDescricao = new JCheckBox("Solicitar adicional");
	
	/**
	 * The code is an integer field that is only filled from loaded records; controlaCampos keeps
	 * it disabled in every status.
	 */
	private TTextField textCodigo    = new TTextField(  12,  TTextField.INTEIRO); 
	private TTextField textDescricao = new TTextField(  80,  TTextField.TEXTO);
	
	public ProcedenciaNaoConformidade() {
		setLabelDescricao("Cadastro de Procedência de Não Conformidade");
		setLabelFormulario("Cadastro de procedência de não conformidade");
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_procedencianaoconformidade.jpg"));

		Dimension d;
		textCodigo.setSize(d = new Dimension(60, 20));
		textCodigo.setPreferredSize(d);
		textCodigo.setMinimumSize(d);

		// The 20-pixel width is only a floor: the HORIZONTAL fill and weightx 1 set below stretch
		// the description across the free width.
		textDescricao.setSize(d = new Dimension(20, 20));
		textDescricao.setPreferredSize(d);
		textDescricao.setMinimumSize(d);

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
		painelCentral.add(labelDescricao, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescricao, c);
		
		c.gridy++;
		c.gridx = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		painelCentral.add(checkSolicitarDescricao, c);
		
		// An empty panel spanning three columns, with both weights at 1, takes all leftover space
		// and keeps the real rows packed at the top.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		Funcoes.montaEnter(this);

		// service is an inherited field and must be set before any search or save, because both go
		// through it.
		service = new ProcedenciaNaoConformidadeService();
		
		controlaCampos();
	}
	
	@Override
	protected void controlaCampos() {
		textCodigo.setEnabled(false);
		// Description and checkbox can be edited only while the status is 2 or 3; any other status
		// locks them, including the 1 set after a save that clears the form.
		final boolean podeAtivar = getStatus() == 3 || getStatus() == 2;
		textDescricao.setEnabled(podeAtivar);
		checkSolicitarDescricao.setEnabled(podeAtivar);
	}
	
	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		final ProcedenciaNaoConformidadeBean bean = new ProcedenciaNaoConformidadeBean();
		final FilialVO filial = new FilialVO();
		
		// The branch always comes from Variaveis.filialPadrao, which must hold an integer string
		// or parseInt throws. The code is set only when the field has text, so a new record leaves
		// it unset on the bean.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
		if (!Funcoes.textoVazio(textCodigo)) {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
	
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		bean.setSolicitarDescricao(checkSolicitarDescricao.isSelected());
		
		return bean;
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaProcedenciaNaoConformidade();
	}
	
	@Override
	protected void limparCampos() {
		textCodigo.clear();
		textDescricao.clear();
		checkSolicitarDescricao.setSelected(false);
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			// pesquisaVO returns the chosen summary VO or null; null is passed straight back to
			// the caller.
			ProcedenciaNaoConformidadeVO vo = (ProcedenciaNaoConformidadeVO) service.pesquisaVO(Laboratorio.getInstancia(), new ProcedenciaNaoConformidadeVO(), "Pesquisando Procedência de Não Conformidade", false);
			if (vo == null) {
				return null;
			}
			// Branch and record code together identify the row. getBean needs the service's
			// concrete type, which is why service is cast.
			final Map<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", vo.getFilial().getCodigo());
			chaves.put("pnc_codigo", vo.getCodigo());
			return (ProcedenciaNaoConformidadeBean) ((ProcedenciaNaoConformidadeService)service).getBean(chaves);

		} catch (Exception e) {
			// Any failure here, a cast error included, is shown to the user and becomes a null
			// result instead of propagating.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		final ProcedenciaNaoConformidadeBean procedenciaBean = (ProcedenciaNaoConformidadeBean) bean;
		
		textCodigo.setText(Integer.toString(procedenciaBean.getCodigo()));
		textDescricao.setText(procedenciaBean.getDescricao());
		checkSolicitarDescricao.setSelected(procedenciaBean.getSolicitarDescricao());
	}

	@Override
	public boolean validaCampos() {
		// Only the description is required. On failure, focus goes back to it so the user can type
		// at once.
		if (Funcoes.textoVazio(textDescricao.getText())) {
			Funcoes.mensagem(this, "Campo descrição não preenchida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}

		return true;
	}

	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
	}

	public static long getModuloAcesso() {
		// Parsing drops the leading zero, so the module id returned is 104900100.
		return Long.parseLong("0104900100");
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

	/**
	 * Holds the code of the last saved record as text; it stays empty until the first successful
	 * save.
	 */
	private String retornoParaPesquisa = ""; 
	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public void salvar(boolean limparCampos) {
		//Valida os dados da tela
		if(validaCampos()) {
			final ProcedenciaNaoConformidadeBean bean = (ProcedenciaNaoConformidadeBean) getBeanPreenchido();

			if (bean != null) {
				try {
					// Status 2 maps to 0 and every other status maps to 1 in the second argument.
					// The write starts from filialPadrao and copies to the branches named by
					// getCopiaFiliais.
					service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao, getCopiaFiliais());
					//para preencher o campo novamente após uma pesquisa
					retornoParaPesquisa = bean.getCodigo().toString();
					// arquivaSQL is reached only when the write returned normally; if the write
					// throws, the catch calls anulaSQL instead.
					Conexao.arquivaSQL();

					if (limparCampos) {
						limparCampos();
						// After clearing, the status goes to 1 and controlaCampos relocks the
						// fields, so the screen matches the empty state.
						setStatus(1);
						controlaCampos();
					}
				} 
				catch (Exception e) {
					
					try {
						// A failure while voiding is swallowed, so the error reported below is
						// still the original one.
						Conexao.anulaSQL();
					} catch (SQLException e2) {
						//NOP
					}
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		// Column name that goes with retornoParaPesquisa; it is the same record-code key used in
		// pesquisar.
		return "pnc_codigo";
	}
}
