/*
 * Provides a Swing form for registering non-conformity types on top of FrmCadPadraoBean. The
 * constructor lays out a code field and a description field, then creates the service that search,
 * save and delete share. Saving checks the description, builds a TipoNaoConformidadeBean from the
 * fields with the default branch as its filial, and passes it to gravaAutoCopiaSemCommit. It calls
 * Conexao.arquivaSQL on success and Conexao.anulaSQL on failure. Deleting runs a search, shows the
 * chosen record and asks for confirmation on the event thread before making the same service call.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TipoNaoConformidadeBean;
import evtevex.model.vo.cadastro.TipoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.TipoNaoConformidadeService;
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

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;

public class TipoNaoConformidade extends FrmCadPadraoBean {

	private JLabel labelCodigoOrigem = new JLabel("Código:");
	private JLabel labelDescricaoOrigem = new JLabel("Descrição:");
	private TTextField textoDescricaoOrigem = new TTextField(100,TTextField.TEXTO);
	private TTextField textoCodigoOrigem = new TTextField(12);
	
	private String retornoParaPesquisa;

	public TipoNaoConformidade() {
		super();
		try {
			jbInit();
			controlaCampos();
			// The service is assigned after the layout and field setup, so an exception from
			// jbInit or controlaCampos leaves it unassigned and is only shown through ErrorLogger.
			service = new TipoNaoConformidadeService();
		} catch(Exception ex) {
			ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace());
		}
	}

	private void jbInit() {
		this.setName("TipoNaoConformidade");
		this.setLabelFormulario("Tipo não conformidade");
		this.setLabelDescricao("Cadastro de tipo não conformidade");
		this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_naoconformidade.jpg"));

		painelCentral.setLayout(new GridBagLayout());

		// The code is never typed by the user: preencherCampos fills it from a search, and
		// getBeanPreenchido sends null while it is empty.
		textoCodigoOrigem.setEnabled(false);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(1,0,0,1);
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.fill = GridBagConstraints.WEST;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		painelCentral.add(labelCodigoOrigem,gridBagConstraints);

		gridBagConstraints.gridx++;
		textoCodigoOrigem.setPreferredSize(new Dimension(80,20));
		textoCodigoOrigem.setName("textoCodigoOrigem");
		textoCodigoOrigem.setMinimumSize(new Dimension(80,20));		
		painelCentral.add(textoCodigoOrigem,gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy++;
		
		painelCentral.add(labelDescricaoOrigem,gridBagConstraints);
		gridBagConstraints.gridx++;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		
		textoDescricaoOrigem.setPreferredSize(new Dimension(150,20));
		textoDescricaoOrigem.setName("textoDescricaoOrigem");
		textoDescricaoOrigem.setMinimumSize(new Dimension(150,20));
		painelCentral.add(textoDescricaoOrigem,gridBagConstraints);
		gridBagConstraints.gridy++;
		// The empty label in the next row takes all the extra vertical space, which keeps the two
		// field rows pinned to the top.
		gridBagConstraints.weighty = 1;
		painelCentral.add(new JLabel(),gridBagConstraints);
		
		// The module ids are parsed from strings, so "0105700101" becomes the decimal 105700101;
		// written as a Java literal with a leading zero, it would be read as octal.
		setModuloInsere(Long.valueOf("0105700101"));
		setModuloEdita(Long.valueOf("0105700102"));
		setModuloApaga(Long.valueOf("0105700103"));
		
		Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
	}

	@Override
	public void excluir() {
		// If the search returns null, nothing is scheduled and the form is left unchanged.
		beanDelete = pesquisar();
		if(beanDelete!=null)
		SwingUtilities.invokeLater(new Runnable(){

			@Override
			public void run() {
				// The record is shown before the question so the user can see what is being
				// deleted.
				preencherCampos(beanDelete);
				if(Funcoes.mensagem(Laboratorio.getInstancia(),"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
					try {
						// Delete passes operation code 2; salvar passes 0 or 1.
						service.gravaAutoCopiaSemCommit(beanDelete,2,Variaveis.filialPadrao,getCopiaFiliais());
						Conexao.arquivaSQL();
					} catch (Exception e) {
						try {
							Conexao.anulaSQL();
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),e.getMessage(), e.getStackTrace(), "TipoNaoConformidade:115");
						} catch(SQLException e1){}
					}
				}
				// This runs whether or not the user confirmed, so the form is always cleared and
				// the pending record dropped.
				limparCampos();
				beanDelete = null;
			}
		});
	}

	public static long getModuloAcesso(){
		return Long.parseLong("0105700100");
	}

	private boolean habilitaDesabilitaCampo() {
		// The description is editable only while the status is 2 or 3; for example, status 1, set
		// after a save with clearing, disables it.
		return getStatus() == 3 || getStatus() == 2;
	}
	
	@Override
	public void defineAcessos(){
		setModuloAcesso(getModuloAcesso());
	}
	
	@Override
	public void novo(){
		super.novo();
		ScreenUtil.requisitarFoco(textoDescricaoOrigem);
	}
	
	@Override
	protected void controlaCampos() {
		textoDescricaoOrigem.setEnabled(habilitaDesabilitaCampo());
	}

	@Override
	protected void limparCampos() {
		textoDescricaoOrigem.setText("");
		textoCodigoOrigem.setText("");
		textoCodigoOrigem.setEnabled(false);
	}

	@Override
	protected AbstractThreadBean pesquisar() {
		return service.pesquisaVO(getTopLevelAncestor(), new TipoNaoConformidadeVO(), "Pesquisando Tipo Não Conformidade", false);
	}

	@Override
	protected AbstractThreadBean getBeanPreenchido() {
		FilialVO filial = new FilialVO();
		filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
		TipoNaoConformidadeBean naoConformidadeBean = new TipoNaoConformidadeBean();
		// An empty code field yields a null code; otherwise the text must parse as an int.
		if(Funcoes.textoVazio(textoCodigoOrigem))
			naoConformidadeBean.setCodigo(null);
		else
			naoConformidadeBean.setCodigo(Integer.parseInt(textoCodigoOrigem.getText()));
		naoConformidadeBean.setDescricao(textoDescricaoOrigem.getText());
		naoConformidadeBean.setFilial(filial);
		return naoConformidadeBean;
	}

	@Override
	protected void preencherCampos(AbstractThreadBean bean) {
		if(bean!=null) {
			// The search returns a TipoNaoConformidadeVO, and its code must be non-null for
			// toString to succeed.
			TipoNaoConformidadeVO conformidadeBean = (TipoNaoConformidadeVO)bean;
			textoCodigoOrigem.setText(conformidadeBean.getCodigo().toString());
			textoDescricaoOrigem.setText(conformidadeBean.getDescricao());
		}
	}

	@Override
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaTipoNaoConformidade();
	}

	@Override
	public boolean validaCampos() {
		// The description is the only required field; the code is optional.
		if(Funcoes.textoVazio(textoDescricaoOrigem.getText())){
			Funcoes.mensagem(this,"Informe a descrição",Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textoDescricaoOrigem);
			return false;
		}
		return true;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}

	@Override
	public void salvar(boolean limparCampos) {
		if(validaCampos()) {
			TipoNaoConformidadeBean bean = (TipoNaoConformidadeBean)getBeanPreenchido();
			if(bean!=null) {
				try {
					// A status of 2 sends operation 0, and any other status sends 1. For example,
					// status 3 sends 1.
					service.gravaAutoCopiaSemCommit(bean, (getStatus() == 2 ? 0 : 1), Variaveis.filialPadrao,getCopiaFiliais());
					// The saved code is kept as text and is read through getRetornoParaPesquisa,
					// together with the column name "tcf_codigo" from getCampoRetornoParaPesquisa.
					retornoParaPesquisa= bean.getCodigo().toString();
					Conexao.arquivaSQL();
					// When clearing, the status is reset to 1 before controlaCampos, so the
					// description ends up disabled.
					if(limparCampos){
						limparCampos();
						setStatus(1);
						controlaCampos();
					}
				} catch (Exception e) {
					try {
						Conexao.anulaSQL();
					} catch (SQLException e1) {}
					ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace());					
				}
			}	
		}
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return "tcf_codigo";
	}

}
