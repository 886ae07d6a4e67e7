/*
 * Manages receivable and payable titles through the DAO set in the constructor, cascading inserts
 * and deletes to each title's plan-of-account rows and opening search dialogs filtered by the
 * default branch. Updating a changed title does not overwrite it. The edited bean is saved as a
 * new record, and ReceberPagarRP link rows tie that copy to the original's parcels, grouping
 * titles and settlement. The stored original then only gets a new situação and an appended
 * observation. Other methods follow chains of those link rows to reach a title's latest state or
 * its linked commission payables.
 */
package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.financeiro.lancamentos.ReceberPagar;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaReceberPagarBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.ParcelamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.financeiro.ReceberPagarDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Methods that need a branch code cast the inherited dao to ReceberPagarDao, so they rely on the
 * constructor having set that concrete type.
 */
public class ReceberPagarService extends AbstractThreadService{
    
    /**
     * Every method here reaches the database through this dao field, including the overloads that
     * cast it.
     */
    public ReceberPagarService() {
        dao = new ReceberPagarDao();
    }
    
    /**
     * Plan-of-account rows are deleted one by one before the title row. A null set skips straight
     * to the title delete. The codigo argument is not read.
     */
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception{
        Set planos = ((ReceberPagarBean)bean).getPlanosContas();
        if(planos != null){
            Iterator it = planos.iterator();
            ReceberPagarPlanoContaService planoService = new ReceberPagarPlanoContaService();
            while(it.hasNext()){
                planoService.delete((ReceberPagarPlanoContaBean) it.next(), 2, filial, filiais);
            }
        }

        dao.delete(bean, filial);
    }
    
    /**
     * Pure delegation to AgrupamentoService, kept here so screens handling titles need only this
     * service.
     */
    public boolean isTituloAgrupador(String filial, String codigo)throws SQLException{
    	return new AgrupamentoService().isTituloAgrupador(filial, codigo);
    }
    
    public AbstractThreadBean get(String codigo) throws Exception{
        return dao.getBean(codigo);
    }
    
    /**
     * Branch-aware lookup; updateComRetorno uses it to reload the stored version of a title before
     * comparing fields.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception{
        return ((ReceberPagarDao)dao).getBean(filial, codigo);
    }
    
    public AbstractThreadBean getVO(String codigo) throws Exception{
        return dao.getVO(codigo);
    }
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception{
        return ((ReceberPagarDao)dao).getVO(filial, codigo);
    }
    
    /**
     * The given codigo is applied only when the bean has none, so a key already on the bean wins.
     * The observation is cut to 300 characters before storing.
     */
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception{
        if(((ReceberPagarBean)bean).getCodigo()==null){
            ((ReceberPagarBean)bean).setCodigo((Integer)codigo);
        }
        // A 350-character observation keeps characters 0 to 299. One of 120 characters is kept
        // whole.
        if(((ReceberPagarBean)bean).getObservacao() != null){
            ((ReceberPagarBean)bean).setObservacao(((ReceberPagarBean)bean).getObservacao().substring(0, ((ReceberPagarBean)bean).getObservacao().length()>300?300:((ReceberPagarBean)bean).getObservacao().length()));
        }
        // The title row is written before its children because each child receives bean.toVO(),
        // which carries the código set above.
        dao.insert(bean, filial);
        
        Set planos = ((ReceberPagarBean)bean).getPlanosContas();
        if(planos != null){
            Iterator it = planos.iterator();
            ReceberPagarPlanoContaService planoService = new ReceberPagarPlanoContaService();
            while(it.hasNext()){
                ReceberPagarPlanoContaBean recpag = (ReceberPagarPlanoContaBean) it.next();
                recpag.setReceberPagar((ReceberPagarVO)((ReceberPagarBean)bean).toVO());
                
                // Flags are checked in order remover, inserir, alterar, so a child marked both for
                // removal and insertion is only deleted. A child with no flag set is left
                // untouched.
                if(recpag.isRemover()){
                    planoService.delete(recpag, 2, filial, filiais);
                }else if(recpag.isInserir()){
                    planoService.insert(recpag, 0, filial, filiais);
                }else if(recpag.isAlterar()){
                    planoService.update(recpag, 1, filial, filiais);
                }
            }    
        }   
        // Cost-centre rows are written only after the title and its plan rows exist.
        FinanceiroUtil.insertCentroCusto((ReceberPagarBean)bean, filial, filiais);
    }
    
    public Set load() throws Exception{
        return load(null);
    }
    
    /**
     * The where text is handed straight to the DAO; the no-argument overload passes null.
     */
    public Set load(String where) throws Exception{
        return dao.load(ReceberPagarBean.class, where);
    }
    
    public Set loadVO() throws Exception{
        return loadVO(null);
    }
    
    public Set loadVO(String where) throws Exception{
        return dao.loadVO(ReceberPagarVO.class, where);
    }
    
    /**
     * Passing null tipo and situação leaves the filter on the default branch alone.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return pesquisaVO(owner, bean, titulo, null, null, mostrarCadastro);
    }

    /**
     * Builds a single-selection search dialog over título fields, sorted by due date and opening
     * with the document-number filter. The value the dialog reports as selected after setVisible
     * returns is handed back to the caller.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String tipo, String situacao, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // Only when mostrarCadastro is true does the dialog get a link to the title maintenance
        // screen.
        if(mostrarCadastro){
            tela.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Manutenção dos Títulos de Receber e Pagar");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("razaoSocial", "Razão Social / Nome", 0, "", 2, 0);
        tela.adicionaCampo("numeroDocumento", "Número Documento", 0, "", 2, 0);
        tela.adicionaCampo("vencimento", "Vencimento", FrmPesquisaService.TIPO_DATA, "", 3, 0);
        tela.adicionaCampo("valor", "Valor", 1, "", 3, 0);
        
        tela.setFiltroInicial("Número Documento", 2);
        
        StringBuilder filtro = new StringBuilder();
        // The base filter always restricts results to Variaveis.filialPadrao, whatever branch the
        // caller works in.
        filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
        
        if(Funcoes.textoVazio(tipo) == false){
            // Single quotes are doubled before quoting, so a tipo of a'b becomes 'a''b' in the
            // filter. Empty text adds no condition.
            filtro.append(" and rpg_tipo = '").append(tipo.replace("'", "''")).append("'");
        }
        if(Funcoes.textoVazio(situacao) == false){
            filtro.append(" and rpg_situacao = '").append(situacao.replace("'", "''")).append("'");
        }
        tela.setFiltro(filtro.toString());
        
        tela.setColunaOrdenacao("Vencimento");
        tela.setExecutarAoAbrir(false);
        // Passing this service lets the dialog load rows through the loadVO methods above.
        tela.setService(this);
        
        tela.setVisible(true);
        
        return tela.getRegistroSelecionado();
    }
    
    /**
     * Multi-selection twin of pesquisaVO. It always offers the maintenance screen, whatever
     * mostrarCadastro says, and returns the set of selected records.
     */
    public Set pesquisaVOs(Object owner, AbstractThreadVO bean, String titulo, String tipo, String situacao, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.setTelaCadastro(ReceberPagar.getModuloAcesso(), "Manutenção dos Títulos de Receber e Pagar");
        tela.adicionaCampo("codigo", "Codigo", 1, "", 3, 75);
        tela.adicionaCampo("razaoSocial", "Razão Social / Nome", 0, "", 2, 0);
        tela.adicionaCampo("numeroDocumento", "Número Documento", 0, "", 2, 0);
        tela.adicionaCampo("vencimento", "Vencimento", FrmPesquisaService.TIPO_DATA, "", 3, 0);
        tela.adicionaCampo("valor", "Valor", 1, "", 3, 0);
        
        tela.setFiltroInicial("Número Documento", 2);
        
        StringBuilder filtro = new StringBuilder();
        filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
        
        if(Funcoes.textoVazio(tipo) == false){
            filtro.append(" and rpg_tipo = '").append(tipo.replace("'", "''")).append("'");
        }
        if(Funcoes.textoVazio(situacao) == false){
            filtro.append(" and rpg_situacao = '").append(situacao.replace("'", "''")).append("'");
        }
        tela.setFiltro(filtro.toString());
        
        tela.setColunaOrdenacao("Vencimento");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
                
        tela.setVisible(true);
        
        return tela.getRegistrosSelecionados();
    }

    /**
     * Both update overloads discard the bean returned by updateComRetorno. This one lets the
     * caller choose the renegotiation path.
     */
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais, boolean tituloRenegociado) throws Exception{
    	updateComRetorno(bean, codigo, filial, filiais, tituloRenegociado);
    }
    
    /**
     * Plain updates always follow the alteration path (link type A, original situação R).
     */
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception{
    	updateComRetorno(bean, codigo, filial, filiais, false);
    }
    
    /**
     * Retorna o titulo clonado, ou o próprio titulo caso nenhum campo tenha sido alterado.
     * @param tituloRenegociado - Caso o status do titulo seja Renegociado é verdadeiro caso contrário falso.
     */
    public AbstractThreadBean updateComRetorno(AbstractThreadBean bean, Object codigo, String filial, String filiais, boolean tituloRenegociado) throws Exception{
        ReceberPagarBean aux = (ReceberPagarBean)bean;
        // The stored version is reloaded by branch and code so the edited bean can be compared
        // with what is in the database.
        ReceberPagarBean verificador = (ReceberPagarBean)get(filial, aux.getCodigo().toString());        
        // When verificaCamposAlterados finds no change, nothing is written and the caller's own
        // bean is returned instead of a clone.
        if(!aux.verificaCamposAlterados(verificador, filial)){
            return aux;
        }
        
        // Grava uma copia do titulo alterado como novo registro
        UsuarioVO usuario = new UsuarioVO();
        // The copy is stamped with the logged-in user code, not the user recorded on the edited
        // bean.
        usuario.setCodigo(Variaveis.login);
        ReceberPagarBean clone = (ReceberPagarBean)aux.clonar();
        clone.setUsuario(usuario);
        clone.setNotaFiscal(aux.getNotaFiscal());
        // Clearing the code makes the copy a new record instead of the original key. Every later
        // link, and the observation text, reads clone.getCodigo() after this insert.
        clone.setCodigo(null);
        gravaAutoCopiaSemCommit(clone, INSERT, filial, filiais);
        
        /********************************************************* COLOCAR R.P.R.P PARA O TITULO CLONADO *********************************************************/
        // Verifica se este titulo era uma parcela
        Integer codigoAux = new ParcelamentoService().getCodigoTituloOriginal(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()));
        // A non-null result means the edited title is a parcel. Its parent title (code codigoAux,
        // in the edited title's branch) is linked to the clone with type R.
        if(codigoAux != null){
        	// Relacionado Titulo Original com o clone
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	ReceberPagarVO recPagVo = new ReceberPagarVO();
        	recPagVo.setCodigo(codigoAux);
        	recPagRP.setFilialOrigem(aux.getFilial());
        	recPagRP.setReceberPagarOrigem(recPagVo);
        	recPagRP.setFilialDestino(clone.getFilial());
        	recPagRP.setReceberPagarDestino((ReceberPagarVO)clone.toVO());
        	recPagRP.setTipo("R");
        	new ReceberPagarRPService().insert(recPagRP, null, filial, filiais);
        }
        
        // If the edited title was itself split into parcels, the clone becomes the origin of a
        // type R link to each of them.
        ParcelamentoBean parcelaOriginal = ((ParcelamentoBean)new ParcelamentoService().get(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo())));
        if(parcelaOriginal != null){
			// Relacionando todas as parcelas com este clone
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	recPagRP.setFilialOrigem(clone.getFilial());
        	recPagRP.setReceberPagarOrigem((ReceberPagarVO)clone.toVO());
        	recPagRP.setTipo("R");
        	// One link bean is reused across the loop; only its destination fields change before
        	// each insert.
        	HashSet<ReceberPagarBean> parcelas = (HashSet<ReceberPagarBean>)new ParcelamentoService().getParcelas(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()));
        	Iterator<ReceberPagarBean> it = parcelas.iterator();
        	while(it.hasNext()){
        		ReceberPagarBean auxBean = it.next();
        		recPagRP.setFilialDestino(auxBean.getFilial());
        		recPagRP.setReceberPagarDestino((ReceberPagarVO)auxBean.toVO());
        		new ReceberPagarRPService().insert(recPagRP, null, filial, filiais);
        	}
        }
        /**************************** TITULOS AGRUPADOR ************************************/
        if(new AgrupamentoService().isTituloAgrupador(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()))){
			// Relacionando o clone com todos os titulos originais
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	// For a grouping title, each grouped original becomes the origin of a type R link
        	// whose destination is the clone. Here the insert receives 0 as codigo, where the
        	// other link inserts pass null.
        	recPagRP.setFilialDestino(clone.getFilial());
        	recPagRP.setReceberPagarDestino((ReceberPagarVO)clone.toVO());
        	recPagRP.setTipo("R");
        	HashSet<ReceberPagarBean> titulosOriginais = (HashSet<ReceberPagarBean>)new AgrupamentoService().getTitulosOriginais(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()));       	
        	Iterator<ReceberPagarBean> it = titulosOriginais.iterator();
        	while(it.hasNext()){
        		ReceberPagarBean auxBean = it.next();
        		recPagRP.setFilialOrigem(auxBean.getFilial());
        		recPagRP.setReceberPagarOrigem((ReceberPagarVO)auxBean.toVO());
        		new ReceberPagarRPService().insert(recPagRP, 0, filial, filiais);
        	}
        }
        // A title that belongs to a group gets a link from the clone to its grouping title, so the
        // group still reaches the new record.
        ReceberPagarBean tituloAgrupador = new AgrupamentoService().getTituloAgrupador(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()));
        if(tituloAgrupador != null){
        	// Relacionando titulo agrupador ao clone
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	recPagRP.setFilialOrigem(clone.getFilial());
        	recPagRP.setReceberPagarOrigem((ReceberPagarVO)clone.toVO());
        	recPagRP.setFilialDestino(tituloAgrupador.getFilial());
        	recPagRP.setReceberPagarDestino((ReceberPagarVO)tituloAgrupador.toVO());
        	recPagRP.setTipo("R");
        	new ReceberPagarRPService().insert(recPagRP, 0, filial, filiais);
        }
    	
    	/*************************** BAIXA RELACIONADO COM O TITULO *****************************/
    	Integer codigoBaixa = new BaixaService().getCodigoBaixa(String.valueOf(aux.getFilial().getCodigo()), String.valueOf(aux.getCodigo()));
        // If the original has a settlement (baixa), the same baixa code in the original's branch
        // is also tied to the clone through a new BaixaReceberPagar row.
        if(codigoBaixa != null){
        	// Relacionando a baixa ao destino
        	BaixaReceberPagarBean bxaTitulo = new BaixaReceberPagarBean();
        	BaixaBean beanBaixa = new BaixaBean();
        	beanBaixa.setFilial(aux.getFilial());
        	beanBaixa.setCodigo(codigoBaixa);
        	bxaTitulo.setFilial(clone.getFilial());
        	bxaTitulo.setReceberPagar((ReceberPagarVO)clone.toVO());
        	bxaTitulo.setBaixa((BaixaVO)beanBaixa.toVO());
        	new BaixaReceberPagarService().insert(bxaTitulo,null, filial, filiais);
        }
        
        /********************************************************* COLOCAR R.P.R.P PARA O TITULO ORIGINAL *********************************************************/
        aux = verificador;
        // Renegotiation links original to clone with type R and sets situação N. The other path
        // uses link type A and sets situação R.
        if(tituloRenegociado){
        	// Título renegociado
        	// Relacionado T.O com o Novo Título
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	recPagRP.setFilialOrigem(aux.getFilial());
        	recPagRP.setFilialDestino(clone.getFilial());
        	recPagRP.setReceberPagarOrigem((ReceberPagarVO)aux.toVO());
        	recPagRP.setReceberPagarDestino((ReceberPagarVO)clone.toVO());
        	recPagRP.setTipo("R");
        	new ReceberPagarRPService().insert(recPagRP, null, filial, filiais);
        	// Titulo Original passa a ser renegociado(N)
        	aux.setSituacao("N");
            // Text is appended after " - " when an observation exists; otherwise it starts the
            // field. The new code and branch are included, followed by the current timestamp.
            aux.setObservacao((aux.getObservacao() != null && !Funcoes.textoVazio(aux.getObservacao())? aux.getObservacao()+" - " : "") + "Título Cancelado por Renegociação. Novo Título -> C\u00f3d:"+clone.getCodigo()+" Fil:"+clone.getFilial().getCodigo()+" - " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
        }else{
        	// Título Atualizado
        	ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
        	recPagRP.setFilialOrigem(aux.getFilial());
        	recPagRP.setFilialDestino(clone.getFilial());
        	recPagRP.setReceberPagarOrigem((ReceberPagarVO)aux.toVO());
        	recPagRP.setReceberPagarDestino((ReceberPagarVO)clone.toVO());
        	recPagRP.setTipo("A");
        	new ReceberPagarRPService().insert(recPagRP, null, filial, filiais);
        	aux.setSituacao("R");
            aux.setObservacao((aux.getObservacao() != null && !Funcoes.textoVazio(aux.getObservacao())? aux.getObservacao()+" - " : "") + "Título Cancelado por Alteração. Novo Título -> C\u00f3d:"+clone.getCodigo()+" Fil:"+clone.getFilial().getCodigo()+" - " + Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date()));
        }
        // The observation is never null here because both branches set it. Appending can push it
        // past the 300-character limit also applied in insert.
        if(aux.getObservacao().length() > 300){
        	aux.setObservacao(aux.getObservacao().substring(0, 300));
        }
        // The original row is rewritten only after every link to the clone has been inserted.
        dao.update(aux, filial);
        
        //SE FOR COMISSAO DE PRODUCAO E TRATIVE...
        //UPDATE FATURA PARA REMOVER USUARIO E DATA COMISSAO
        if(((ReceberPagarBean)bean).getSituacao().equalsIgnoreCase("X")
                && (aux).getOrigem().equalsIgnoreCase("C")
                && (aux).getTipo().equalsIgnoreCase("P")){
            
            // This block runs when the edited bean is in situação X and the stored original is a
            // commission-origin (C) payable (P). It finds the invoices (faturas) that reach this
            // title through type C rows.
            StringBuilder buf = new StringBuilder();
            buf.append(" select fat_codigo ");
            buf.append("   from faturareceberpagar ");
            buf.append("  where fil_codigo = ").append(aux.getFilial().getCodigo());
            buf.append("    and rpg_codigo = ").append(aux.getCodigo());
            buf.append("    and frp_tipo = '").append("C").append("' ");
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(),buf.toString());
            // Only the first invoice found drives the check below. Every title on that invoice's
            // type C rows is examined.
            if(rs.next()){
                String codigoFatura = rs.getString("fat_codigo");
                
                StringBuilder buf2 = new StringBuilder();
                buf2.append(" select rpg_codigo ");
                buf2.append("   from faturareceberpagar ");
                buf2.append("  where fil_codigo = ").append(aux.getFilial().getCodigo());
                buf2.append("    and fat_codigo = ").append(codigoFatura);
                buf2.append("    and frp_tipo = '").append("C").append("' ");
                ResultSet rsTit = Conexao.executeQuery(Conexao.getStatement(),buf2.toString());

                boolean podeDesmarcar = true;
                while(rsTit.next()){
                    // Each linked title is resolved to its latest state through the R/N/E link
                    // chain before its situação is tested.
                    ReceberPagarVO titulo = new ReceberPagarService().
                            getUltimoEstadoReceberPagar((ReceberPagarVO)new ReceberPagarService().
                                getVO(aux.getFilial().getCodigo().toString(), rsTit.getString("rpg_codigo")));
                    // A single linked title whose latest situação is neither A nor X stops the
                    // clearing for all invoices.
                    if(!(titulo.getSituacao().equalsIgnoreCase("A") || titulo.getSituacao().equalsIgnoreCase("X"))){
                        podeDesmarcar = false;
                        break;
                    }
                }
                   
                if(podeDesmarcar){
                    // The result set is rewound so the do-while also handles the first invoice,
                    // which rs.next() already consumed.
                    rs.first();
                    FaturaService serviceFatura = new FaturaService();
                    do{
                        // Each invoice loses its commission user and date. Its link row to this
                        // title is then deleted, using the invoice's own branch.
                        FaturaBean fatura = (FaturaBean)serviceFatura.get(aux.getFilial().getCodigo().toString(), rs.getString("fat_codigo"));
                        fatura.setCodigoUsuarioComissao(null);
                        fatura.setDataComissao(null);
                        serviceFatura.gravaAutoCopiaSemCommit(fatura, UPDATE, fatura.getFilial().getCodigo().toString(), null);
                        FaturaReceberPagarBean fatRecPag = new FaturaReceberPagarBean();
                        fatRecPag.setFilial(fatura.getFilial());
                        fatRecPag.setFatura((FaturaVO)fatura.toVO());
                        fatRecPag.setReceberPagar((ReceberPagarVO)aux.toVO());
                        new FaturaReceberPagarService().delete(fatRecPag, null, fatRecPag.getFilial().getCodigo().toString(), null);
                    }while(rs.next());
                }
            }
        }
        // The clone is returned so callers get the new record and its newly assigned code.
        return clone;
    }
    
    /**
     * Returns the label of the first missing required field, checked in a fixed order, or null
     * when all are set or the bean is null. For example, a bean with tipo set but no série returns
     * "série" even if later fields are also missing. The cadastro check passes when any one of
     * entidade, convênio or paciente is present.
     */
    public String validaCamposPreenchidos(ReceberPagarBean bean){
        if(bean != null){
            if(bean.getTipo() == null) {
                return "tipo"; 
            }else if(bean.getSerie() == null){
                return "série";
            }else if(bean.getTipoCadastro() == null){
                return "tipo cadastro";
            }else if(bean.getEntidade() == null && bean.getConvenio() == null && bean.getPaciente() == null){
                return "cadastro";
            }else if(bean.getTipoDocumento() == null){
                return "tipo documento";
            }else if(bean.getDataCompetencia() == null){
                return "data competência";
            }else if(bean.getDataVencimento() == null){
                return "data vencimento"; 
            }else if(bean.getValor() == null){
                return "valor";
            }else if(bean.getParcela() == null){
                return "parcela";
            }else if(bean.getValorTotal() == null){
                return "valor total";
            }
        }
        return null;
    }
    
    /**
     * Follows link rows recursively while the title's situação is R, N or E, returning the first
     * title reached in another situação or with no links. A null title, or one with no situação,
     * is returned unchanged.
     */
    public ReceberPagarVO getUltimoEstadoReceberPagar(ReceberPagarVO recPag) throws Exception{
        if(recPag != null && recPag.getSituacao() != null && (recPag.getSituacao().equalsIgnoreCase("R")
                || recPag.getSituacao().equalsIgnoreCase("N") || recPag.getSituacao().equalsIgnoreCase("E"))){ 
            ArrayList<ReceberPagarRPBean> listaBean = new ReceberPagarRPService().get(recPag.getFilial().getCodigo().toString(),
                    recPag.getCodigo().toString());
            if(listaBean == null){
                return recPag;
            }
            // Entry 0 is taken first, and any later entry whose destination is not in situação L
            // or G replaces it. With destinations [L, A, G] the A one wins; with [A, L] the first
            // entry stays.
            ReceberPagarRPBean rpBean = null;
            for(int i=0;i<listaBean.size();i++){
                if(rpBean == null){
                    rpBean = listaBean.get(i);
	            }else if(!listaBean.get(i).getReceberPagarDestino().getSituacao().equalsIgnoreCase("L")
	                   && !listaBean.get(i).getReceberPagarDestino().getSituacao().equalsIgnoreCase("G")){//Desconsidera destinos com situacao L ou G quando houver outro destino
	        	       rpBean = listaBean.get(i);
	            }
            }
            if(rpBean == null){
            	rpBean = listaBean.get(0);
            }
            // Recursion continues from the chosen destination, so a chain such as R -> N -> A ends
            // at the A title.
            return getUltimoEstadoReceberPagar(rpBean.getReceberPagarDestino());
        }
        return recPag;
    }
    
    /**
     * Returns null when the title has no links. Otherwise it returns a list, possibly empty, of
     * destination titles that are commission-origin payables not in situação X and reached through
     * a type C link. Each destination is reloaded with get so its current type, origin and
     * situação are checked.
     */
    public ArrayList<ReceberPagarBean> getPagarComissaoAssociado(ReceberPagarBean bean) throws Exception{
    	ArrayList<ReceberPagarRPBean> lista = new ReceberPagarRPService().get(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString());
    	ArrayList<ReceberPagarBean> listaTitulos = null;
    	if(lista != null){
    		listaTitulos = new ArrayList<ReceberPagarBean>();
    		for(int i=0;i<lista.size();i++){
    			ReceberPagarRPBean aux = lista.get(i);
    			ReceberPagarBean recPag = (ReceberPagarBean) get(aux.getReceberPagarDestino().getFilial().getCodigo().toString(), aux.getReceberPagarDestino().getCodigo().toString());
    			// Procura por títulos a Pagar de Origem Comissão e Tipo Comissão
    			if(recPag != null && recPag.getTipo() != null && recPag.getTipo().equalsIgnoreCase("P")
    					&& recPag.getOrigem() != null && recPag.getOrigem().equalsIgnoreCase("C")
    					&& recPag.getSituacao() != null && !recPag.getSituacao().equalsIgnoreCase("X")
    					&& aux.getTipo().equalsIgnoreCase("C")){
					listaTitulos.add(recPag);
    			}
    		}
    	}
    	return listaTitulos;
    }
    
    /**
     * Caso algum titulo que tenha ligação com este irá verificar se existe pagamento de comissão para a entidade.
     * @return Verdadeiro se achar um titulo com codigo da Entidade do Titulo - Origem -> Comissão - Tipo -> Pagar - Situação -> Diferente de X - R.P.R.P.Tipo -> Comissão
     */
    public boolean isComissaoGerada(String filial, String codigoReceber, int codigoEntidade) throws Exception{
    	// Same filter as getPagarComissaoAssociado, plus a match on the payable's entity code. It
    	// stops at the first match and returns false when no link qualifies or there are no links.
    	ArrayList<ReceberPagarRPBean> lista = new ReceberPagarRPService().get(filial, codigoReceber);
    	if(lista != null){
    		for(int i=0;i<lista.size();i++){
    			ReceberPagarRPBean aux = lista.get(i);
    			ReceberPagarBean recPag = (ReceberPagarBean) get(aux.getReceberPagarDestino().getFilial().getCodigo().toString(), aux.getReceberPagarDestino().getCodigo().toString());
    			// Procura por títulos a Pagar de Origem Comissão e Tipo Comissão
    			if(recPag != null && recPag.getTipo() != null && recPag.getTipo().equalsIgnoreCase("P")
    					&& recPag.getOrigem() != null && recPag.getOrigem().equalsIgnoreCase("C")
    					&& recPag.getSituacao() != null && !recPag.getSituacao().equalsIgnoreCase("X")
    					&& aux.getTipo().equalsIgnoreCase("C")){
    				
    				if(recPag.getEntidade() != null && recPag.getEntidade().getCodigo().intValue() == codigoEntidade){
    					return true;
    				}    				
    			}
    		}
    	}
    	return false;
    }

	public Set<ReceberPagarBean> getReceberPagarNotaFiscal(String codigoFilial, String codigoNotaFiscal) throws ThreadDaoException{
		// Blank branch or invoice code returns null without querying.
		if(!Funcoes.textoVazio(codigoFilial) && !Funcoes.textoVazio(codigoNotaFiscal)){
			StringBuilder buf = new StringBuilder();
			// Both codes are parsed as long after trimming, so " 3 " yields fil_codigo = 3 and
			// non-numeric text throws NumberFormatException.
			buf.append(" where fil_codigo = ").append(Long.parseLong(codigoFilial.trim()));
			buf.append("   and nfi_codigo = ").append(Long.parseLong(codigoNotaFiscal.trim()));
			// Titles in situação N, C, R, L, G, E or X are left out, so only titles outside that
			// list and linked to the invoice are returned.
			buf.append("   and rpg_situacao NOT IN (");
			buf.append("'").append("N").append("', ");
			buf.append("'").append("C").append("', ");
			buf.append("'").append("R").append("', ");
			buf.append("'").append("L").append("', ");
			buf.append("'").append("G").append("', ");
			buf.append("'").append("E").append("', ");
			buf.append("'").append("X").append("') ");
			return ((ReceberPagarDao)dao).load(ReceberPagarBean.class, buf.toString());
		}
		return null;
	}

	/**
	 * Pure delegation to ReceberPagarDao.cancelarReceberPagar; the boolean it returns is passed
	 * back unchanged.
	 */
	public boolean cancelarReceberPagar(String codigoFilial,String codigoReceberPagar, Date dataCancelamento, String usuarioCancelamento) throws SQLException{
		return ((ReceberPagarDao)dao).cancelarReceberPagar(codigoFilial, codigoReceberPagar, dataCancelamento, usuarioCancelamento);
	}
}
