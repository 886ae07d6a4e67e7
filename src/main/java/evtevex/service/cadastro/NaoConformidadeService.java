package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade;
import evtevex.mensagens.NovaMensagem;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.NaoConformidadeLoteBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeVO;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.dao.cadastro.NaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;

import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Classe para controlar o servico de acesso a nao conformidade.
 */
public class NaoConformidadeService extends AbstractThreadService {

    private RequisicaoNaoConformidadeService requisicaoNaoConfomidadeService = new RequisicaoNaoConformidadeService();
    private NaoConformidadeLoteService naoConformidadeLoteService = new NaoConformidadeLoteService();
    private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();
    private SetorNaoConformidadeUsuarioService setorNaoConformidadeUsuarioService = new SetorNaoConformidadeUsuarioService();
    private UsuarioMensagemService usuarioMensagemService = new UsuarioMensagemService();
    @SuppressWarnings("unused")
    private AcoesNaoConformidadeService acoesNaoConformidadeService = new AcoesNaoConformidadeService();
    @SuppressWarnings("unused")
    private AnalisarNaoConformidadeService analisarNaoConformidadeService = new AnalisarNaoConformidadeService();

    //CONSTANTS
    private static final String ASSUNTO_NCF_URGENTE = "URGENTE, não conformidade aberta.";
    private static final String ASSUNTO_NCF_NAO_URGENTE = "Não conformidade aberta.";

    /**
     * Construtor padrao que inicializa o dao da nao conformidade.
     */
    public NaoConformidadeService() {
        this.dao = new NaoConformidadeDao();
    }

    /**
     * Método para gravar um novo registro.
     *
     * @param bean
     * @param codigo
     * @param filial (Filial padrao)
     * @param filiais (separadas por ',').
     * @throws java.lang.Exception
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // A bean of any other type is ignored: nothing is written and no message is sent.
        if (bean instanceof NaoConformidadeBean) {
            ((NaoConformidadeBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filial);
            // The subject depends only on the urgent flag and is the same for every recipient.
            String assuntoMsg = ASSUNTO_NCF_NAO_URGENTE;
            if (((NaoConformidadeBean) bean).getUrgente()) {
                assuntoMsg = ASSUNTO_NCF_URGENTE;
            }
            // Null entries in the requisition, lot and sector lists are skipped. An empty list
            // adds no child rows.
            for (RequisicaoVO reqVo : ((NaoConformidadeBean) bean).getRequisicaoVos()) {
                if (reqVo != null) {
                    RequisicaoNaoConformidadeBean requisicaoNaoConformidadeBean = new RequisicaoNaoConformidadeBean();
                    requisicaoNaoConformidadeBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    requisicaoNaoConformidadeBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    requisicaoNaoConformidadeBean.setRequisicao(reqVo);
                    requisicaoNaoConfomidadeService.insert(requisicaoNaoConformidadeBean, codigo, filial, filiais);
                }
            }
            for (MaterialLoteVO mlvo : ((NaoConformidadeBean) bean).getLoteVos()) {
                if (mlvo != null) {
                    NaoConformidadeLoteBean naoConformidadeLoteBean = new NaoConformidadeLoteBean();
                    naoConformidadeLoteBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    naoConformidadeLoteBean.setMaterialLote(mlvo);
                    naoConformidadeLoteBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    naoConformidadeLoteService.insert(naoConformidadeLoteBean, codigo, filial, filiais);
                }
            }
            for (SetorNaoConformidadeVO setorVo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOs()) {
                if (setorVo != null) {
                    SetorNaoConformidadeBean setorNaoConformidadeBean = new SetorNaoConformidadeBean();
                    setorNaoConformidadeBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    setorNaoConformidadeBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    setorNaoConformidadeBean.setCodResponsavelSetor(setorVo.getCodResponsavelSetor());
                    setorNaoConformidadeBean.setSetor(setorVo.getSetor());
                    // Every sector row written here gets type "R".
                    setorNaoConformidadeBean.setTipo("R");
                    // The sector row is written before its users, so
                    // setorNaoConformidadeBean.toVO() below refers to it.
                    setorNaoConformidadeService.gravaAutoCopiaSemCommit(setorNaoConformidadeBean, INSERT, filial, filiais);
                    // In insert, every user of every sector gets a message, with no check for
                    // earlier notices. A user listed under two sectors gets two messages.
                    for (SetorNaoConformidadeUsuarioBean setorUser : setorVo.getNaoConformidadeUsuarioBeans()) {
                        setorUser.setSetorNaoConformidadeVO((SetorNaoConformidadeVO) setorNaoConformidadeBean.toVO());
                        setorUser.setNaoConformidade((NaoConformidadeVO) ((NaoConformidadeBean) bean).toVO());
                        setorUser.setFilial(((NaoConformidadeBean) bean).getFilial());
                        setorNaoConformidadeUsuarioService.insert(setorUser, 0, filial, filiais);
                        // The message carries the filial, the nonconformity code, the sector code
                        // and the user code, which ties it to this sector and user.
                        NovaMensagem.enviarMensagemNcf(Conexao.getStatement(), Variaveis.login, setorUser.getUsuarioVO().getCodigo(),
                                assuntoMsg, "Não conformidade com o código " + ((NaoConformidadeBean) bean).getCodigo() + " adicionada sobre sua responsabilidade.", false,
                                ((NaoConformidadeBean) bean).getFilial().getCodigo(), ((NaoConformidadeBean) bean).getCodigo(), setorUser.getSetorNaoConformidadeVO().getCodigo(), setorUser.getUsuarioVO().getCodigo());
                    }
                }
            }
        }
    }

    /**
     * Método para alterar os dados de um registro.
     *
     * @param bean
     * @param codigo
     * @param filialPadrao
     * @param filiais
     * @throws java.lang.Exception
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // bean must be a NaoConformidadeBean. It is cast here, before the instanceof check further
        // down, so another type fails with ClassCastException.
        String assuntoMsg = ASSUNTO_NCF_NAO_URGENTE;
        if (((NaoConformidadeBean) bean).getUrgente()) {
            assuntoMsg = ASSUNTO_NCF_URGENTE;
        }
        //Deve ser feito por causa da notificação.
        Set<String> usuariosNotificar = new HashSet<>();
        // This check reads the stored notification state, so it must run before the deletions and
        // reinserts below change that state. Users already notified for this code are left out of
        // the set. Sectors with a null user list are skipped.
        for (SetorNaoConformidadeVO setorVo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOs()) {
            if (setorVo != null && setorVo.getNaoConformidadeUsuarioBeans() != null) {
                for (SetorNaoConformidadeUsuarioBean setorUser : setorVo.getNaoConformidadeUsuarioBeans()) {
                    if (!setorNaoConformidadeUsuarioService.usuarioNotificado(((NaoConformidadeBean) bean).getCodigo(), setorUser.getUsuarioVO().getCodigo())) {
                        // Only the user code is kept. A user in several sectors is added once, but
                        // contains() stays true for each of those sectors below.
                        usuariosNotificar.add(setorUser.getUsuarioVO().getCodigo());
                    }
                }
            }
        }
        // Only sectors whose current and temp user lists are both non-null reach this loop. The
        // messages of their temp users are deleted before the user rows are removed further down.
        for (SetorNaoConformidadeVO setorVo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOsTemp()) {
            if (setorVo != null && setorVo.getNaoConformidadeUsuarioBeans() != null && setorVo.getNaoConformidadeUsuarioBeansTemp() != null) {
                for (SetorNaoConformidadeUsuarioBean setorUser : setorVo.getNaoConformidadeUsuarioBeansTemp()) {
                    for (UsuarioMensagemBean mensagemBean : setorUser.getUsuarioMensagemBeans()) {
                        this.usuarioMensagemService.delete(mensagemBean, codigo, filialPadrao, filiais);
                    }
                }
            }
        }
        // These passes over the stored lots, requisitions and temp sectors all use mode 2. They
        // run before the parent update and before the current lists are written again.
        for (NaoConformidadeLoteVO vo : ((NaoConformidadeBean) bean).getNaoConformidadeLoteVOs()) {
            if (vo != null) {
                // The branch here is Variaveis.filialPadrao, not the filialPadrao argument.
                naoConformidadeLoteService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }
        for (RequisicaoNaoConformidadeVO vo : ((NaoConformidadeBean) bean).getRequisicaoNaoConformidadeVOs()) {
            if (vo != null) {
                requisicaoNaoConfomidadeService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }
        // For each temp sector, its temp users are deleted first. The sector row itself goes
        // through DELETE after them.
        for (SetorNaoConformidadeVO vo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOsTemp()) {
            if (vo != null) {
                if (vo.getNaoConformidadeUsuarioBeansTemp() != null) {
                    for (SetorNaoConformidadeUsuarioBean beanSetorUser : vo.getNaoConformidadeUsuarioBeansTemp()) {
                        setorNaoConformidadeUsuarioService.delete(beanSetorUser, filialPadrao);
                    }
                }
                setorNaoConformidadeService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }

        // From this point the same child rows as in insert are written, now under the existing
        // code.
        if (bean instanceof NaoConformidadeBean) {
            dao.update(bean, filialPadrao);
            for (RequisicaoVO reqVo : ((NaoConformidadeBean) bean).getRequisicaoVos()) {
                if (reqVo != null) {
                    RequisicaoNaoConformidadeBean requisicaoNaoConformidadeBean = new RequisicaoNaoConformidadeBean();
                    requisicaoNaoConformidadeBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    requisicaoNaoConformidadeBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    requisicaoNaoConformidadeBean.setRequisicao(reqVo);
                    requisicaoNaoConfomidadeService.insert(requisicaoNaoConformidadeBean, codigo, filialPadrao, filiais);
                }
            }
            for (MaterialLoteVO mlvo : ((NaoConformidadeBean) bean).getLoteVos()) {
                if (mlvo != null) {
                    NaoConformidadeLoteBean naoConformidadeLoteBean = new NaoConformidadeLoteBean();
                    naoConformidadeLoteBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    naoConformidadeLoteBean.setMaterialLote(mlvo);
                    naoConformidadeLoteBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    naoConformidadeLoteService.insert(naoConformidadeLoteBean, codigo, filialPadrao, filiais);
                }
            }
            for (SetorNaoConformidadeVO setorVo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOs()) {
                if (setorVo != null) {
                    SetorNaoConformidadeBean setorNaoConformidadeBean = new SetorNaoConformidadeBean();
                    setorNaoConformidadeBean.setFilial(((NaoConformidadeBean) bean).getFilial());
                    setorNaoConformidadeBean.setNaoConformidade((NaoConformidadeVO) bean.toVO());
                    setorNaoConformidadeBean.setCodResponsavelSetor(setorVo.getCodResponsavelSetor());
                    setorNaoConformidadeBean.setSetor(setorVo.getSetor());
                    setorNaoConformidadeBean.setTipo("R");
                    // A new sector row is written with type "R". The users and messages below are
                    // pointed at it through toVO().
                    setorNaoConformidadeService.gravaAutoCopiaSemCommit(setorNaoConformidadeBean, INSERT, filialPadrao, filiais);
                    // A sector with a null user list still gets its sector row, but no users or
                    // messages.
                    if (setorVo.getNaoConformidadeUsuarioBeans() != null) {
                        for (SetorNaoConformidadeUsuarioBean setorUser : setorVo.getNaoConformidadeUsuarioBeans()) {
                            setorUser.setSetorNaoConformidadeVO((SetorNaoConformidadeVO) setorNaoConformidadeBean.toVO());
                            setorUser.setNaoConformidade((NaoConformidadeVO) ((NaoConformidadeBean) bean).toVO());
                            setorUser.setFilial(((NaoConformidadeBean) bean).getFilial());
                            setorNaoConformidadeUsuarioService.insert(setorUser, 0, filialPadrao, filiais);
                            // Each stored message of the user is written again, now pointing at
                            // the new sector row.
                            for (UsuarioMensagemBean mensagemBean : setorUser.getUsuarioMensagemBeans()) {
                                mensagemBean.setSetorNaoConformidadeVO((SetorNaoConformidadeVO) setorNaoConformidadeBean.toVO());
                                usuarioMensagemService.insert(mensagemBean, 0, filialPadrao, filiais);
                            }
                            // Only users missing from the stored notifications, as found at the
                            // start, get a message. A user in two such sectors gets one message
                            // per sector.
                            if (usuariosNotificar.contains(setorUser.getUsuarioVO().getCodigo())) {
                                Statement st = Conexao.getStatement();
                                NovaMensagem.enviarMensagemNcf(Conexao.getStatement(), Variaveis.login, setorUser.getUsuarioVO().getCodigo(),
                                        assuntoMsg, "Não conformidade com o código " + ((NaoConformidadeBean) bean).getCodigo() + " adicionada sobre sua responsabilidade.", false,
                                        ((NaoConformidadeBean) bean).getFilial().getCodigo(), ((NaoConformidadeBean) bean).getCodigo(), setorUser.getSetorNaoConformidadeVO().getCodigo(), setorUser.getUsuarioVO().getCodigo());
                                st.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exclui o objeto do banco de dados.
     *
     * @param bean
     * @param codigo
     * @param filial
     * @param filiais
     * @throws java.lang.Exception
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // bean is cast to NaoConformidadeBean here, so a NaoConformidadeVO passed in fails before
        // the instanceof check below is reached.
        for (NaoConformidadeLoteVO vo : ((NaoConformidadeBean) bean).getNaoConformidadeLoteVOs()) {
            if (vo != null) {
                // Lots, requisitions and temp sectors are handled before the parent row, which is
                // deleted last.
                naoConformidadeLoteService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }
        for (RequisicaoNaoConformidadeVO vo : ((NaoConformidadeBean) bean).getRequisicaoNaoConformidadeVOs()) {
            if (vo != null) {
                requisicaoNaoConfomidadeService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }
        for (SetorNaoConformidadeVO vo : ((NaoConformidadeBean) bean).getSetorNaoConformidadeVOsTemp()) {
            // For each temp user, its messages go first, then the user.
            if (vo != null && vo.getNaoConformidadeUsuarioBeansTemp() != null) {
                for (SetorNaoConformidadeUsuarioBean setorUser : vo.getNaoConformidadeUsuarioBeansTemp()) {
                    for (UsuarioMensagemBean mensagemBean : setorUser.getUsuarioMensagemBeans()) {
                        this.usuarioMensagemService.delete(mensagemBean, codigo, filial, filiais);
                    }
                    setorNaoConformidadeService.delete(setorUser, filial);
                }
            }
            // Runs for every non-null temp sector, even one whose temp user list is null.
            if (vo != null) {
                setorNaoConformidadeService.gravaAutoCopiaSemCommit(vo, DELETE, Variaveis.filialPadrao, filiais);
            }
        }
        // The parent row is deleted only after all the child passes above have finished.
        if (bean instanceof NaoConformidadeBean || bean instanceof NaoConformidadeVO) {
            dao.delete(bean, filial);
        }
    }

    /**
     * Retorna um NaoConformidadeBean completo da base com os dados carregados
     * pela chave primaria ou null.
     *
     * @param chaves
     * @return
     * @throws ThreadDaoException
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // The cast holds because the constructor always sets dao to a NaoConformidadeDao.
        return ((NaoConformidadeDao) dao).getBean(chaves);
    }

    /**
     * Retorna um NaoConformidadeBean completo da base com os dados carregados
     * pela chave primaria ou null.
     *
     * @param chaves
     * @return
     * @throws ThreadDaoException
     */
    public AbstractThreadBean getBeanAnalise(Map<String, Object> chaves) throws ThreadDaoException {
        // Same keys as getBean, but loaded through the DAO's analysis variant.
        return ((NaoConformidadeDao) dao).getBeanAnalise(chaves);
    }

    /**
     * Retorna um NaoConformidadeBean completo da base com os dados carregados
     * pela chave primaria ou null.
     *
     * @param chaves
     * @return
     * @throws ThreadDaoException
     */
    public AbstractThreadBean getBeanConcluir(Map<String, Object> chaves) throws ThreadDaoException {
        // Same keys as getBean, but loaded through the DAO's conclusion variant.
        return ((NaoConformidadeDao) dao).getBeanConcluir(chaves);
    }

    /**
     * Retorna um NaoConformidadeVO ou null
     *
     * @param chaves
     * @return
     * @throws ThreadDaoException
     */
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((NaoConformidadeDao) dao).getVO(chaves);
    }

    /**
     * Pesquisa por um bean com a chave primaria unica preenchida.
     *
     * @param codigo
     * @return o bean encontrado na base de dados.
     * @throws java.lang.Exception
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Returns null for any code. Keyed lookups go through getBean(Map).
        return null;
    }

    /**
     * Pesquisa por um VO com a chave primaria unica preenchida.
     *
     * @param codigo
     * @return o VO encontrado na base de dados.
     * @throws java.lang.Exception
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        // Delegates to the generic DAO lookup by a single code.
        return dao.getVO(codigo);
    }

    /**
     * Retorna todos os registros do banco de dados.
     *
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public Set load() throws Exception {
        // load(), load(where) and loadVO() return null. The search screen reads through
        // loadVO(where).
        return null;
    }

    /**
     * Retorna todos os registros do banco de acordo com o filtro.
     *
     * @param where clausula where do sql.
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public Set load(String where) throws Exception {
        return null;
    }

    /**
     * Retorna todos os registros do banco de dados.
     *
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    /**
     * Retorna todos os registros do banco de acordo com o filtro de busca.
     *
     * @param where
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public Set loadVO(String where) throws Exception {
        // where is passed to the DAO as the filter clause. The search screens build it with
        // setFiltro.
        return dao.loadVO(NaoConformidadeVO.class, where);
    }

    /**
     * Mapeia a NCF para pesquisa, apenas retorna NCF com a situação informada.
     *
     * @param owner Form de onde a pesquisa será chamada.
     * @param bean
     * @param titulo
     * @param mostrarCadastro exibi o botão para cadastrar a NCF?
     * @param situacao
     * @return
     */
    public AbstractThreadVO pesquisaVONcf(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String situacao) {
        // Only records of the default branch whose situation equals situacao are listed.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            // The register button appears only when mostrarCadastro is true, and it opens the
            // AbrirNaoConformidade module.
            tela.setTelaCadastro(AbrirNaoConformidade.getModuloAcesso(), titulo);
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // situacao is placed inside single quotes. The branch code is placed unquoted.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and nac_situacao = '" + situacao + "'");
        // The list is not loaded when the screen opens.
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        // Read once setVisible returns. Null when no record was chosen.
        return tela.getRegistroSelecionado();
    }

    /**
     * Mapeia a NCF para pesquisa, apenas retorna NCF que não estejam na
     * situação informada.
     *
     * @param owner Form de onde a pesquisa será chamada.
     * @param bean
     * @param titulo
     * @param mostrarCadastro exibi o botão para cadastrar a NCF?
     * @param situacao
     * @return
     */
    public AbstractThreadVO pesquisaVONcfSituacaoDiferente(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String situacao) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(AbrirNaoConformidade.getModuloAcesso(), titulo);
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // Same screen as pesquisaVONcf, but with the inverse filter: every situation except
        // situacao.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and nac_situacao <> '" + situacao + "'");
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Mapeia a NCF para pesquisa, apenas retorna NCF com situação aberta.
     *
     * @param owner Form de onde a pesquisa será chamada.
     * @param bean
     * @param titulo
     * @param mostrarCadastro exibi o botão para cadastrar a NCF?
     * @return
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(AbrirNaoConformidade.getModuloAcesso(), "Pesquisando não conformidades em aberto");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // Same screen as pesquisaVONcf, with the situation fixed to "A".
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and nac_situacao = '" + "A" + "'");
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Mapeia a NCF para pesquisa, retorna NCF de qualquer situação da filial
     * padrão.
     *
     * @param owner Form de onde a pesquisa será chamada.
     * @param bean
     * @param titulo
     * @param mostrarCadastro exibi o botão para cadastrar a NCF?
     * @return
     */
    public AbstractThreadVO pesquisaVOSemSituacao(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(AbrirNaoConformidade.getModuloAcesso(), "Pesquisando não conformidades em aberto");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // No situation filter, so only the default branch limits the list.
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    /**
     * Writes only the parent row: no child rows, message deletions or notifications, unlike
     * update(bean, codigo, filialPadrao, filiais).
     */
    public void update(AbstractThreadBean bean, String filial) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException{
        dao.update(bean, filial);
    }
}
