package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.dao.cadastro.SetorNaoConformidadeUsuarioDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeUsuarioVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioMensagemVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Classe de serviço usado para manipular um objeto da classe SetorNaoConformidadeUsuarioBean.
 */
public class SetorNaoConformidadeUsuarioService extends AbstractThreadService
{
    /**
     * Used only by confirmaLeituraMsgNcf, to look up the user message before confirming it.
     */
    private UsuarioMensagemService usuarioMensagemService = new UsuarioMensagemService();

    /**
     * Construtor responsável por instanciar a classe SetorNaoConformidadeUsuarioService.
     */
    public SetorNaoConformidadeUsuarioService()
    {
        // All the casts to SetorNaoConformidadeUsuarioDao below depend on this assignment. Putting
        // a DAO of another type here makes them throw ClassCastException.
        this.dao = new SetorNaoConformidadeUsuarioDao();
    }
       
    /**
     * Método responsável por inserir um objeto na base de dados.
     * @param object objeto
     * @param indices
     * @param polo
     * @param filiais
     * @throws Exception
     */
    @Override
    public void insert(AbstractThreadBean object, Object indices, String polo, String filiais) throws Exception
    {
        // Only the Bean type is written. A VO or any other type is ignored without error, unlike
        // delete, which also accepts the VO.
        if(object instanceof SetorNaoConformidadeUsuarioBean)
            this.dao.insert(object, polo);
    }

    /**
     * Método responsável por atualizar um objeto na base de dados.
     * @param object objeto
     * @param indices
     * @param polo
     * @param filiais
     * @throws Exception
     */
    @Override
    public void update(AbstractThreadBean object, Object indices, String polo, String filiais) throws Exception
    {
        if(object instanceof SetorNaoConformidadeUsuarioBean)
            this.dao.update(object, polo);
    }
    
    /**
     * Método reponsável por excluir um objeto na base de dados.
     * @param object objeto
     * @param indices
     * @param polo
     * @param filiais
     * @throws Exception
     */
    @Override
    public void delete(AbstractThreadBean object, Object indices, String polo, String filiais) throws Exception
    {
        // Any type other than the Bean or the VO is ignored without error.
        if(object instanceof SetorNaoConformidadeUsuarioBean || object instanceof SetorNaoConformidadeUsuarioVO )
        {
            this.dao.delete(object, polo);
        }
    }
    
    /**
     * Deletes exactly as the four-argument overload does, through the DAO with object and polo.
     */
    public void delete(AbstractThreadBean object, Object indices, String polo, String filiais, String user) throws Exception
    {
        if(object instanceof SetorNaoConformidadeUsuarioBean || object instanceof SetorNaoConformidadeUsuarioVO )
        {
            this.dao.delete(object, polo);
        }
    }
    
    /**
     * Shorter form for callers that only have the polo. It applies the same type check.
     */
    public void delete(AbstractThreadBean object, String polo) throws Exception
    {
        if(object instanceof SetorNaoConformidadeUsuarioBean || object instanceof SetorNaoConformidadeUsuarioVO )
        {
            this.dao.delete(object, polo);
        }
    }

    /**
     * Método responsável por obter um objeto a partir de uma determinada condição.
     * @param condicao Condição de filtro.
     * @return Um objeto.
     * @throws ThreadDaoException
     */
    public AbstractThreadBean getBean(Map<String, Object> condicao) throws ThreadDaoException
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).getBean(condicao);
    }
    
    /**
     * Método responsável por obter um objeto VO a partir de uma determinada condição.
     * @param condicao Condição de filtro.
     * @return Um objeto.
     * @throws ThreadDaoException
     */
    public AbstractThreadVO getVO(Map<String, Object> condicao) throws ThreadDaoException
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).getVO(condicao);
    }

    /**
     * Método responsável por obter um objeto da classe SetorNaoConformidadeUsuarioBean a partir de um código.
     * @param codigo Código do objeto.
     * @return Um objeto
     * @throws Exception
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return this.dao.getBean(codigo);
    }
    
    /**
     * Método responsável por obter um objeto da classe SetorNaoConformidadeUsuarioVO a partir de um código.
     * @param codigo Código do objeto.
     * @return Um objeto da classe SetorNaoConformidadeUsuarioVO.
     * @throws Exception
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception
    {
        return this.dao.getVO(codigo);
    }

    /**
     * Método responsável por obter um conjunto de objetos da classe SetorNaoConformidadeUsuarioBean
     * @return Um conjunto de objetos.
     * @throws Exception
     */
    @Override
    public Set load() throws Exception {
        return this.dao.load(SetorNaoConformidadeUsuarioBean.class);
    }

    @Override
    public Set load(String CondicaoWhere) throws Exception {
        return AbstractThreadDao.load(SetorNaoConformidadeUsuarioBean.class, CondicaoWhere);
    }

    @Override
    public Set loadVO() throws Exception
    {
        return this.dao.loadVO(SetorNaoConformidadeUsuarioVO.class);
    }
    
    @Override
    public Set loadVO(String condicao) throws Exception
    {
        return this.dao.loadVO(SetorNaoConformidadeUsuarioVO.class, condicao);
    }
    
    /**
     * Não há tela de pesquisa para esta classe.
     * @param owner Instânica do usuário.
     * @param bean Bean de referência.
     * @param cadastro Classe utilizada como referência de pesquisa avançada.
     * @param cadastrar
     * @return Sempre null.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String cadastro, boolean cadastrar)
    {
        return null;
    }
    
    /**
     * Método responsável por obter uma lista de SetorNaoConformidadeUsuarioVO.
     * @param condicao Condicao de filtro
     * @return Uma Collection de SetorNaoConformidadeUsuarioVO.
     * @throws ThreadDaoException
     */
    public Collection<? extends SetorNaoConformidadeUsuarioVO> getVOs(Map<String, Object> condicao) throws ThreadDaoException
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).getVOs(condicao);
    }
    
    /**
     * Método responsável por obter uma lista de SetorNaoConformidadeUsuarioBean
     * @param condicao Condicao de filtro
     * @return Uma Collection de SetorNaoConformidadeUsuarioBeans.
     * @throws Exception
     */
    public Collection<? extends SetorNaoConformidadeUsuarioBean> getBeans(Map<String, Object> condicao) throws Exception
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).getBeans(condicao);
    }

    /**
     * Método responsável por verificar se o usuário foi notificado sobre uma não conformidade
     * em um determinado setor.
     * @param cod_ncf Código da não conformidade.
     * @return True se o usuário for notificado, false caso contrário.
     */
    public boolean usuarioNotificado(Integer cod_ncf, String cod_usr)
    {
        // This checks usuarioSetorNotificado in the DAO, which is a different method from the
        // usuarioSetorResponsavelNotificado check below.
        return ((SetorNaoConformidadeUsuarioDao) this.dao).usuarioSetorNotificado(cod_ncf, cod_usr);
    }
    
    /**
     * Verifica se o usuário responsável pelo setor foi notificado sobre a não conformidade.
     * @param cod_ncf Código da não conformidade.
     * @param cod_usr Código do usuário.
     * @return True se o usuário for notificado, false caso contrário.
     */
    public boolean usuarioSetorResponsavelNotificado(Integer cod_ncf, String cod_usr)
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).usuarioSetorResponsavelNotificado(cod_ncf, cod_usr);
    }
    
    /**
     * Método responsável por verificar se existe um objeto SetorNaoConformidadeUsuarioBean.
     * @param obj Objeto SetorNaoConformidadeUsuarioBean que servirá como filtro.
     * @return True se existe, false caso contrário.
     */
    public boolean existe(SetorNaoConformidadeUsuarioBean obj, SetorNaoConformidadeBean bean) 
    {
        return ((SetorNaoConformidadeUsuarioDao) this.dao).existe(obj, bean);
    }  
    
    public void confirmaLeituraMsgNcf(int umeCodigo) throws Exception {
        UsuarioMensagemVO umeVO;
        // Filters on the default branch as well as the message code, so a message stored under
        // another branch is not found. The int code is appended without quotes.
        Set<UsuarioMensagemBean> col  = usuarioMensagemService.loadVO(" where fil_codigo = " + Variaveis.filialPadrao + " and ume_codigo = " + umeCodigo);
        // When no message matches, nothing changes and nothing is thrown.
        if (col != null && !col.isEmpty()) {
            // Takes the first element. If more than one row matches, which one is used depends on
            // the set's iteration order.
            umeVO = (UsuarioMensagemVO)col.toArray()[0];
            // Only messages tied to a non-conformity are confirmed. Other messages are skipped.
            if(umeVO!=null && umeVO.getNaoConformidadeVO() != null ) {
                ((SetorNaoConformidadeUsuarioDao) this.dao).confirmaLeituraMsgNcf(umeVO);
            }
        }
    }
    
    
    /**
     * Deletes one user's link to a non-conformity sector. The row is keyed by branch,
     * non-conformity and sector from setorUser, plus the user code given here rather than one
     * taken from setorUser. The branch, non-conformity and sector of setorUser must be set, or a
     * NullPointerException is thrown.
     */
    public void deletePorUser(SetorNaoConformidadeUsuarioBean setorUser, String codResponsavelSetor) throws SQLException {
        
        StringBuilder sql = new StringBuilder();
        
        // These codes are appended without quotes, so each must already be a literal the SQL
        // accepts.
        sql.append(" delete from setoresnaoconformidadeusuario where fil_codigo = ").append(setorUser.getFilial().getCodigo());
        sql.append(" and nac_codigo =  ").append(setorUser.getNaoConformidade().getCodigo());
        sql.append(" and sna_codigo =  ").append(setorUser.getSetorNaoConformidadeVO().getCodigo());
        // Single quotes are doubled so the code stays inside the SQL string literal, e.g. ab'c
        // becomes 'ab''c'. A null code becomes the text null through String.valueOf, so it matches
        // the user code 'null'.
        sql.append(" and usr_codigo =  '").append(String.valueOf(codResponsavelSetor).replace("'", "''")).append("'");
        // The branch code is converted with toString here as well, so it must be non-null.
        Conexao.executeUpdate(setorUser.getFilial().getCodigo().toString(), Conexao.getStatement(), sql.toString());
    }
}
