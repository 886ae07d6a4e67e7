/*
 * Swing form for creating and editing non-conformity actions, built on the FrmCadPadraoBean base
 * class and backed by an AcaoNaoConformidadeService. The constructor lays out code, description
 * and a checkbox on a GridBag panel, then sets the service and the field states. pesquisar lets
 * the user pick a record and loads its bean by branch and code, and preencherCampos copies that
 * bean into the fields. salvar works the other way: it validates, builds a bean with
 * getBeanPreenchido, writes it with copies to other branches, and then calls Conexao.arquivaSQL,
 * or Conexao.anulaSQL on failure.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.AcaoNaoConformidadeBean;
import evtevex.model.vo.cadastro.AcaoNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.AcaoNaoConformidadeService;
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

public class AcaoNaoConformidade extends FrmCadPadraoBean {

    private JLabel labelCodigo = new JLabel("Código:"),
    			   labelDescricao = new JLabel("Descrição:");
    
    private JCheckBox checkSolicitarDescricao = new JCheckBox("Solicitar descrição");
    
    private TTextField textCodigo = new TTextField(12, TTextField.INTEIRO),
    				   textDescricao = new TTextField(80, TTextField.TEXTO);
    
    /**
     * Holds the code of the last record saved, as text, and stays empty until a save succeeds;
     * callers pair it with the column name from getCampoRetornoParaPesquisa.
     */
    private String retornoParaPesquisa = ""; 
    
    
    public AcaoNaoConformidade() {
    	
    	setName("AcaoNaoConformidade");
    	setLabelDescricao("Cadastro de Ação de Não Conformidade");
    	setLabelFormulario("Cadastro de ação de não conformidade");
    	setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_acaonaoconformidade.jpg"));
    	
    	Dimension d;
    	
    	textCodigo.setSize(d = new Dimension(60, 20));
    	textCodigo.setPreferredSize(d);
    	textCodigo.setMinimumSize(d);
    	textCodigo.setName("textCodigo");
    	
    	// The 20-pixel width is only a floor, because the description cell below is given weightx
    	// 1 and horizontal fill, so the field stretches with the panel.
    	textDescricao.setSize(d = new Dimension(20, 20));
    	textDescricao.setName("textDescricao");
    	textDescricao.setPreferredSize(d);
    	textDescricao.setMinimumSize(d);
        
        painelCentral.setLayout(new GridBagLayout());
    	
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1,1,1,1);
        
        painelCentral.add(labelCodigo, c);
        c.gridx++;
        painelCentral.add(textCodigo, c);
        
        c.gridy ++;
        c.gridx = 0;
        painelCentral.add(labelDescricao, c);
        c.gridx ++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        painelCentral.add(textDescricao, c);
        
        c.gridy ++;
        c.gridx = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        
        painelCentral.add(checkSolicitarDescricao, c);
        checkSolicitarDescricao.setName("checkSolicitarDescricao");
        
        // An empty panel spanning three columns with weight on both axes takes up all spare space,
        // which keeps the real rows packed at the top-left.
        c.gridy ++;
        c.gridx = 0;
        c.gridwidth = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        painelCentral.add(new JPanel(), c);
        
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        Funcoes.montaEnter(this);
        
        // The service has to be set here because pesquisar and salvar both call it, and salvar
        // also casts it to AcaoNaoConformidadeService.
        service = new AcaoNaoConformidadeService();
        
        controlaCampos();
    	
    }

    
    protected void controlaCampos() {
        // The code field is never editable. Description and checkbox are enabled only in status 2
        // (set by novo on the base form) or status 3 (editing).
        textCodigo.setEnabled(false);
        boolean podeAtivar = getStatus() == 3 || getStatus() == 2;
        textDescricao.setEnabled(podeAtivar);
        checkSolicitarDescricao.setEnabled(podeAtivar);
    }
    
    
    protected void limparCampos() {
        textCodigo.clear();
        textDescricao.clear();
        checkSolicitarDescricao.setSelected(false);
    }
    
    
    protected AbstractThreadBean pesquisar() {
    	try {
    		// A null VO means nothing was chosen, so the method returns null without looking up a
    		// bean. Any exception from the search or the bean load is shown to the user and also
    		// yields null.
    		AcaoNaoConformidadeVO vo = (AcaoNaoConformidadeVO)service.pesquisaVO(
    				Laboratorio.getInstancia(), new AcaoNaoConformidadeVO(), 
    					"Pesquisando Ação de Não Conformidade", false);
    		
    		if (vo == null) return null;
    		
    		// The bean is loaded by the composite key of branch and action code, both taken from
    		// the VO the user picked.
    		Map<String, Object> chaves = new HashMap<String, Object>();
    		chaves.put("fil_codigo", vo.getFilial().getCodigo());
    		chaves.put("anc_codigo", vo.getCodigo());
    		
    		return (AcaoNaoConformidadeBean)((AcaoNaoConformidadeService)service).getBean(chaves);
    	
    	} catch (Exception e) {
    		ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    	}
    	
    	return null;
    }
    
    
    protected AbstractThreadBean getBeanPreenchido() {
    	
    	AcaoNaoConformidadeBean bean = new AcaoNaoConformidadeBean();
    	
    	FilialVO filial = new FilialVO();
    	// Throws NumberFormatException if the default branch is not numeric. Every bean built here
    	// belongs to that branch, whatever branch a loaded record came from.
    	filial.setCodigo( Integer.parseInt(Variaveis.filialPadrao));
    	
    	// An empty code field leaves the bean's code unset, which is the case for a record that
    	// has not been saved yet.
    	if (!Funcoes.textoVazio(textCodigo)) {
    		bean.setCodigo( Integer.parseInt(textCodigo.getText()) );
    	}
    	
    	bean.setFilial(filial);
    	bean.setDescricao(textDescricao.getText());
    	bean.setSolicitarDescricao(checkSolicitarDescricao.isSelected());
    	
    	return bean;
    }
    
    
    protected void preencherCampos(AbstractThreadBean bean) {
    	AcaoNaoConformidadeBean acaoBean = (AcaoNaoConformidadeBean)bean;
    	textCodigo.setText(Integer.toString(acaoBean.getCodigo()));
    	textDescricao.setText(acaoBean.getDescricao());
    	checkSolicitarDescricao.setSelected(acaoBean.getSolicitarDescricao());
    }

    
	protected String getCopiaFiliais() {
		return ParametrosGerais.getCopiaAcaoNaoConformidade();
	}

	
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
	}
    
    
    public static long getModuloAcesso() {
        // Leading zeros are dropped when parsed, so the access module number is 105000100.
        return Long.parseLong("0105000100");
    }
    
    
    public boolean validaCampos() {
        if (Funcoes.textoVazio(textDescricao.getText())) {
            Funcoes.mensagem(this, "Campo descrição não preenchida.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDescricao);
            return false;
        }
        
        return true;
    }
    
    
    public void editar() {
        super.editar();
        ScreenUtil.requisitarFoco(textDescricao);
    }
    
    
    public void novo() {
        super.novo();
        ScreenUtil.requisitarFoco(textDescricao);
    }
    
    
	public String getRetornoParaPesquisa() {
		return retornoParaPesquisa;
	}
    
	
	public void salvar(boolean limparCampos) {
        if (validaCampos()) {
        	
        	AcaoNaoConformidadeBean bean = (AcaoNaoConformidadeBean)getBeanPreenchido();
        	
        	if (bean != null) {
        		try {
        			// Mode 0 is passed in status 2 and mode 1 in any other status. The copy
        			// targets come from getCopiaFiliais.
        			service.gravaAutoCopiaSemCommit(bean,
			                getStatus() == 2 ? 0 : 1,
			                Variaveis.filialPadrao, getCopiaFiliais());
			            retornoParaPesquisa = bean.getCodigo().toString();
			            Conexao.arquivaSQL();
			            
			            // Fields are cleared and the form returns to status 1 only when the caller
			            // asks for it and the write succeeded. A failure returns early and keeps
			            // what the user typed.
			            if (limparCampos) {
			            	limparCampos();
			            	setStatus(1);
			            	controlaCampos();
			            }
        			
                } catch (Exception e) {
                    // A failure of the undo call itself is ignored, so the user still sees the
                    // original error.
                    try { Conexao.anulaSQL(); } catch (SQLException ex) {}
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    return;
                }
        	}
            
        }
    }

	
	public String getCampoRetornoParaPesquisa() {
		return "anc_codigo";
	}

}
