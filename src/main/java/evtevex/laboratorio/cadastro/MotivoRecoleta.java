/*
 * Swing registration form for recollection reasons, with a code field, a description field and an
 * "Exige Justificativa" checkbox in a grid. The form status set by the inherited form drives which
 * fields are editable (controlaCampos) and whether the code is taken from the screen
 * (getBeanPreenchido). Saving runs validaCampos, then getBeanPreenchido, then the service write,
 * then Conexao.arquivaSQL, in that order. On any exception after the bean is built, salvar calls
 * Conexao.anulaSQL instead. The saved code is kept so a search can read it back through
 * getRetornoParaPesquisa.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MotivoRecoletaVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.exame.MotivoRecoletaService;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MotivoRecoleta extends FrmCadPadraoBean {
	
	private JLabel labelCodigo        = new JLabel("Código:");
	private JLabel labelDescricao     = new JLabel("Descrição:");
	
	private JCheckBox checkExigeJustificativa = new JCheckBox("Exige Justificativa");
	
	/**
	 * Kept upper case and never enabled for typing in any status; its text only comes from
	 * preencherCampos or is cleared by limparCampos.
	 */
	private TTextField textCodigo         = new TTextField(2,TTextField.TEXTO);
	private TTextField textDescricao      = new TTextField(100,TTextField.TEXTO);
	
	private JComboBox  comboCodigoMotivo = new JComboBox();
	
	/**
	 * Empty until a save succeeds; then holds the saved bean's code as text, paired with the
	 * column name returned by getCampoRetornoParaPesquisa.
	 */
	private String retornoParaPesquisa   = "";
	
	/**
	 * Tela de cadastro de motivos de recoleta
	 */
	public MotivoRecoleta() {
		setLabelDescricao("Cadastro de motivos de recoleta");
		setLabelFormulario("Cadastro de motivos de recoleta");
		
		setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_motivo_cancel.jpg"));
		
		Dimension d;
		
		// One Dimension is shared as preferred and minimum size, so GridBagLayout will not squeeze
		// the field below it when space is short.
		textCodigo.setPreferredSize(d = new Dimension(60, 20));
		textCodigo.setMinimumSize(d);
		textCodigo.setUpperCase(true);

		textDescricao.setPreferredSize(d = new Dimension(20, 20));
		textDescricao.setMinimumSize(d);
		
		comboCodigoMotivo.setPreferredSize(d = new Dimension(400, 20));
		comboCodigoMotivo.setMinimumSize(d);
		
		// Rows are code, description, the checkbox under the field column, then an empty JPanel
		// spanning three columns with both weights 1 that takes the spare space and keeps the
		// fields at the top-left.
		painelCentral.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx     = 0;
		c.gridy     = 0;
		c.anchor    = GridBagConstraints.WEST;
		c.insets = new Insets(1,1,1,1);
		
		painelCentral.add(labelCodigo, c); c.gridx++;
		painelCentral.add(textCodigo, c);
		
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelDescricao, c); c.gridx++;
		// Because the same constraints object is reused, this fill and weight also apply to the
		// checkbox row below.
		c.fill       = GridBagConstraints.HORIZONTAL;
		c.weightx    = 1.00;
		painelCentral.add(textDescricao, c);

		c.gridy++;
		c.gridx = 1;
		painelCentral.add(checkExigeJustificativa, c);
		
		c.gridy++;
		c.gridx      = 0;
		c.gridwidth  = 3;
		c.weightx    = 1.00;
		c.weighty    = 1.00;
		c.fill       = GridBagConstraints.BOTH;
		painelCentral.add(new JPanel(), c);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase()); // seta tela em modo maiúsculo default

		// The inherited service field must be set here, before pesquisar or salvar run, since both
		// call it.
		service   = new MotivoRecoletaService();
		
		controlaCampos();
	}

	@Override
	protected void controlaCampos() {
		// Only status 2 or 3 enables the description and checkbox; any other status, such as the 1
		// set after a clearing save, leaves them read-only.
		boolean enabled = ((this.getStatus() == 3)
				|| (this.getStatus() == 2));

    	textCodigo.setEnabled(false);
		textDescricao.setEnabled(enabled);
		checkExigeJustificativa.setEnabled(enabled);
	}

	@Override
	protected void limparCampos() {
		textCodigo.setText("");
		textDescricao.setText("");
		checkExigeJustificativa.setSelected(false);
	}
	
	@Override
	protected AbstractThreadBean pesquisar() {
		try {
			// A null result from the search returns null with no message; any exception is shown
			// to the user and also yields null.
			AbstractThreadVO vo = service.pesquisaVO(this.getTopLevelAncestor(), new MotivoRecoletaVO(), "Pesquisando Motivos Recoleta", false);
			if (vo == null) {
				return null;
			}
			return (MotivoRecoletaBean)service.voToBean((MotivoRecoletaVO)vo, MotivoRecoletaBean.class);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "MotivoRecoleta:130");
			return null;
		}
	}

	@Override
	@SuppressWarnings({"unchecked", "deprecation"})
	protected AbstractThreadBean getBeanPreenchido() {
		MotivoRecoletaBean bean = new MotivoRecoletaBean();
		FilialVO filial = new FilialVO();
		// filialPadrao must hold an integer string; this method runs before salvar's try block, so
		// a NumberFormatException here is not caught by salvar.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		// Only in status 3 is the code copied from the screen, and it must then parse as an
		// integer; otherwise the bean's code is not set here.
		if (this.getStatus() == 3) {
			bean.setCodigo(Integer.parseInt(textCodigo.getText()));
		}
		bean.setFilial(filial);
		bean.setDescricao(textDescricao.getText());
		bean.setExigirJustificativa(checkExigeJustificativa.isSelected());
		return bean;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		MotivoRecoletaBean motivoBean = (MotivoRecoletaBean) bean;
		textCodigo.setText(Integer.toString(motivoBean.getCodigo()));
		textDescricao.setText(motivoBean.getDescricao());
		checkExigeJustificativa.setSelected(motivoBean.getExigirJustificativa());
		textCodigo.setEnabled(false);
	}
	
	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaMotivoRecoleta();
	}
	
	@Override
	public boolean validaCampos() {
		// A non-empty description passes at once. When it is empty, the first empty field (code,
		// only in status 3, before description) gets the message and focus, and the result is false.
		if (!Funcoes.textoVazio(textDescricao.getText())) {
			return true;
		}
		else {
			if (this.getStatus() == 3 && Funcoes.textoVazio(textCodigo.getText())) {
				Funcoes.mensagem(this, "Campo código não preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textCodigo);
				return false;
			}
			if(Funcoes.textoVazio(textDescricao.getText())) { 
				Funcoes.mensagem(this, "Campo descrição não preenchida", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDescricao);
				return false;		
			}
		}
		return false;
	}
	
	@Override
	public void editar() {
		// Focus goes to the description after the inherited step, because the code field is never
		// editable.
		super.editar();
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	@Override
	public void novo() {
		super.novo();
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	@Override
	public String getRetornoParaPesquisa() {
		return this.retornoParaPesquisa;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void salvar(boolean limparCampos) {
		if (this.validaCampos()) { // validação dos campos
			AbstractThreadBean bean = getBeanPreenchido();
			if (bean != null) {
				try {
					// The mode argument is 0 in status 2 and 1 in every other status; the default
					// branch and the copy setting from getCopiaFiliais go with it.
					this.service.gravaAutoCopiaSemCommit(bean,
							this.getStatus() == 2 ? 0 : 1, 
									Variaveis.filialPadrao, getCopiaFiliais());

					retornoParaPesquisa = ((MotivoRecoletaBean)bean).getCodigo().toString();
					// Runs only after the write and the code read succeed; if either throws,
					// anulaSQL runs instead and its own SQLException is ignored so the original
					// error is still shown.
					Conexao.arquivaSQL();
					// When asked to clear, the form drops to status 1 and controlaCampos then
					// disables the description and checkbox.
					if (limparCampos) {
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), e.getMessage(), e.getStackTrace());
				} 
			}
		}
	}
	
	@Override
	public String getCampoRetornoParaPesquisa() {return "mrc_codigo";}

		
	private void preencheCodigosMotivoCancelamento(){
		try {
			FilialBean bean = (FilialBean) new FilialService().get(Variaveis.filialPadrao); 	
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar dados da filial.\n" + e.getMessage(), e.getStackTrace());
		}
	}
	
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		// Long.parseLong drops the leading zero, so the stored insert right is 101901801, and the
		// edit and delete rights follow it.
		setModuloInsere(Long.parseLong("0101901801"));
		setModuloEdita(Long.parseLong("0101901802"));
		setModuloApaga(Long.parseLong("0101901803"));		
	}

	/**
	 * Static, so the access module can be read without an instance; defineAcessos uses the same
	 * value.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0101901800");
	}
}
