/*
 * Loads one non-conformity record through a map of column filters and attaches its related data in
 * three variants. The related data covers linked requisitions, actions, lots and sector
 * assignments with their users, plus the full invoice and supplier records in the general variant.
 * Each variant first runs the same single-row load. It then reuses the caller's key map as the
 * filter for every child lookup, clearing and refilling it before each one with the record's
 * branch code and record code. The variants differ in the sector type they request and in which
 * bean lists they fill. Code-based lookups go through the VO loader with escaped branch and code
 * filters.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.NaoConformidadeBean;
import evtevex.model.bean.cadastro.RequisicaoNaoConformidadeVO;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.AcoesNaoConformidadeService;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.NaoConformidadeLoteService;
import evtevex.service.cadastro.OrigemNaoConformidadeService;
import evtevex.service.cadastro.RequisicaoNaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeService;
import evtevex.service.cadastro.SetorNaoConformidadeUsuarioService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NaoConformidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * The service helpers are built with each DAO instance, and the bean loaders below call them
     * to replace reference stubs and fetch child rows.
     */
    private NotaFiscalService notaFiscalService = new NotaFiscalService();
    private RequisicaoService requisicaoService = new RequisicaoService();
    private RequisicaoNaoConformidadeService requisicaoNaoConfomidadeService = new RequisicaoNaoConformidadeService();
    private HashMap<String, Object> chaves = new HashMap<String, Object>();
    private EntidadeService entidadeService = new EntidadeService();
    private NaoConformidadeLoteService naoConformidadeLoteService = new NaoConformidadeLoteService();
    private SetorNaoConformidadeService setorNaoConformidadeService = new SetorNaoConformidadeService();
    private  AcoesNaoConformidadeService acoesNaoConformidadeService = new AcoesNaoConformidadeService();
    private SetorNaoConformidadeUsuarioService setorNaoConformidadeUsuarioService = new SetorNaoConformidadeUsuarioService();
    private OrigemNaoConformidadeService origemNaoConformidadeService = new OrigemNaoConformidadeService();

    /**
     * This is the general full load. After the single-row load, the invoice and supplier are
     * swapped for complete VOs, and requisitions, actions, lots and sector rows of type R are
     * attached. An exception during that enrichment is logged, and the bean is still returned with
     * whatever was set before the failure.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<String>();
        List<RequisicaoVO> listRequisicaoVO = new ArrayList<RequisicaoVO>();
        List<RequisicaoNaoConformidadeVO> listRequisicaoNaoConformidadeVO = new ArrayList<RequisicaoNaoConformidadeVO>();
        List<NaoConformidadeLoteVO> naoConformidadeLoteVOs = new ArrayList<NaoConformidadeLoteVO>();
        List<SetorNaoConformidadeVO> setorNaoConformidadeVOs = new ArrayList<SetorNaoConformidadeVO>();
        List<MaterialLoteVO> materialLoteVos = new ArrayList<MaterialLoteVO>();

        // Each map entry becomes a column=value clause, with the value formatted by
        // getValorParaBanco, and the clauses are joined with and. A map holding fil_codigo and
        // nac_codigo gives where fil_codigo=… and nac_codigo=…, and the order of the clauses
        // follows map iteration, which does not change the result.
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(NaoConformidadeBean.class, " where " + StringUtil.implode(wheres, " and "));

        // Exactly one match is required. No row and several rows both give null, so a filter that
        // is not a full key yields nothing rather than an arbitrary row.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        NaoConformidadeBean bean = (NaoConformidadeBean) aux.toArray()[0];

        try {

            if (bean != null) {

                // Only a reference that carries a code is replaced. The lookup is keyed by the
                // record's branch, so getFilial must be non-null here and in every lookup below.
                if (bean.getNotaFiscal() != null && bean.getNotaFiscal().getCodigo() != null) {
                    bean.setNotaFiscal((NotaFiscalVO) notaFiscalService.getVO(bean.getFilial().getCodigo().toString(), String.valueOf(bean.getNotaFiscal().getCodigo())));
                }
                // The caller's map is cleared and refilled here, so after this method returns it
                // no longer holds the original filter. Each child lookup below repeats this reset,
                // so keys from the previous lookup never leak into the next filter.
                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                if (requisicaoNaoConfomidadeService.getVOs(chaves) != null) {
                    listRequisicaoNaoConformidadeVO.addAll(requisicaoNaoConfomidadeService.getVOs(chaves));
                }
                // Each link row contributes its requisition in the same order, so requisicaoVos
                // and requisicaoNaoConformidadeVOs stay aligned index by index.
                for (RequisicaoNaoConformidadeVO vo : listRequisicaoNaoConformidadeVO) {
                    listRequisicaoVO.add(vo.getRequisicao());
                }
                bean.setRequisicaoVos(listRequisicaoVO);
                bean.setRequisicaoNaoConformidadeVOs(listRequisicaoNaoConformidadeVO);


                if (bean.getFornecedor() != null && bean.getFornecedor().getCodigo() != null) {
                    bean.setFornecedor((EntidadeVO) entidadeService.getVO(bean.getFilial().getCodigo().toString(), String.valueOf(bean.getFornecedor().getCodigo())));
                }
                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                // Actions are set only when the service returns a list. On null the bean keeps
                // whatever actions list it already had.
                List<AcoesNaoConformidadeVO> acoesLista = (List) acoesNaoConformidadeService.getVOs(chaves);
                if (acoesLista != null) {
                    bean.setAcoesNaoConformidadeVOs(acoesLista);
                }
                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                if(naoConformidadeLoteService.getVOs(chaves) != null){
                    naoConformidadeLoteVOs.addAll(naoConformidadeLoteService.getVOs(chaves));
                }
                // Lot links map one to one onto their material lots, in the same order, as with
                // the requisitions above.
                for(NaoConformidadeLoteVO vo: naoConformidadeLoteVOs){
                    materialLoteVos.add(vo.getMaterialLote());
                }
                bean.setNaoConformidadeLoteVOs(naoConformidadeLoteVOs);
                bean.setLoteVos(materialLoteVos);
                chaves.clear();
                chaves.put("fil_codigo",bean.getFilial().getCodigo());
                chaves.put("nac_codigo",bean.getCodigo());
                // This loader asks only for sector rows of type R, while getBeanConcluir uses S
                // and getBeanAnalise uses N.
                chaves.put("sna_tipo", "R");
                if (setorNaoConformidadeService.getVOs(chaves) != null) {
                    List<SetorNaoConformidadeVO> conformidadeVOs = (List<SetorNaoConformidadeVO>) setorNaoConformidadeService.getVOs(chaves);
                    // Rebuilding the map inside the loop does not disturb the iteration, because
                    // the sector list has already been fetched. Each sector receives its user
                    // beans filtered by its own sna_codigo.
                    for (SetorNaoConformidadeVO setorNaoConformidadeVO : conformidadeVOs) {
                        chaves.clear();
                        chaves.put("fil_codigo", bean.getFilial().getCodigo());
                        chaves.put("nac_codigo", bean.getCodigo());
                        chaves.put("sna_codigo", setorNaoConformidadeVO.getCodigo());
                        setorNaoConformidadeVO.setNaoConformidadeUsuarioBeansTemp((List) setorNaoConformidadeUsuarioService.getBeans(chaves));
                    }
                    setorNaoConformidadeVOs.addAll(conformidadeVOs);
                }
                // This list is always set, and it is empty when no type R sector was found.
                bean.setSetorNaoConformidadeVOsTemp(setorNaoConformidadeVOs);
            }

        } catch (Exception e) {
            // Errors are passed to ErrorLogger and not rethrown, so the caller cannot tell a fully
            // enriched bean from a partly filled one.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        return bean;
    }

    /**
     * This load is used for concluding a record. It attaches the requisition list (not the link
     * list), sector rows of type S with their users, and the actions. Both action setters receive
     * the same list object, and so do both sector setters, so a change made through one getter is
     * visible through the other.
     */
    public AbstractThreadBean getBeanConcluir(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<String>();
        List<SetorNaoConformidadeVO> setorNaoConformidadeVOs = new ArrayList<SetorNaoConformidadeVO>();
        List<RequisicaoNaoConformidadeVO> listRequisicaoNaoConformidadeVO = new ArrayList<RequisicaoNaoConformidadeVO>();
        List<RequisicaoVO> listRequisicaoVO = new ArrayList<RequisicaoVO>();

        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(NaoConformidadeBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        NaoConformidadeBean bean = (NaoConformidadeBean) aux.toArray()[0];

        try {

            if (bean != null) {

                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                if (requisicaoNaoConfomidadeService.getVOs(chaves) != null) {
                    listRequisicaoNaoConformidadeVO.addAll(requisicaoNaoConfomidadeService.getVOs(chaves));
                }
                for (RequisicaoNaoConformidadeVO vo : listRequisicaoNaoConformidadeVO) {
                    listRequisicaoVO.add(vo.getRequisicao());
                }
                bean.setRequisicaoVos(listRequisicaoVO);

                chaves.clear();
                chaves.put("fil_codigo",bean.getFilial().getCodigo());
                chaves.put("nac_codigo",bean.getCodigo());
                chaves.put("sna_tipo","S");
                List<SetorNaoConformidadeVO> setorList = (List<SetorNaoConformidadeVO>) setorNaoConformidadeService.getVOs(chaves);
                if (setorList != null) {
                    // Unlike getBean, each sector is added to the result list inside the loop.
                    // When the lookup returns null, the list stays empty.
                    for (SetorNaoConformidadeVO setorNaoConformidadeVO : setorList) {
                        chaves.clear();
                        chaves.put("fil_codigo", bean.getFilial().getCodigo());
                        chaves.put("nac_codigo", bean.getCodigo());
                        chaves.put("sna_codigo", setorNaoConformidadeVO.getCodigo());
                        setorNaoConformidadeVO.setNaoConformidadeUsuarioBeansTemp((List) setorNaoConformidadeUsuarioService.getBeans(chaves));
                        setorNaoConformidadeVOs.add(setorNaoConformidadeVO);
                    }
                }
                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                List<AcoesNaoConformidadeVO> acoesLista = (List) acoesNaoConformidadeService.getVOs(chaves);
                if (acoesLista != null) {
                    bean.setAcoesNaoConformidadeVOs(acoesLista);
                    bean.setAcoesNaoConformidadeVOsTemp(acoesLista);
                }chaves.clear();
                chaves.put("fil_codigo",bean.getFilial().getCodigo());
                chaves.put("nac_codigo",bean.getCodigo());
                chaves.put("nac_situacao","C");

                // These lists are set even when empty, so a record with no type S sectors gets
                // empty lists rather than null.
                bean.setSetorNaoConformidadeVOs(setorNaoConformidadeVOs);
                bean.setSetorNaoConformidadeVOsTemp(setorNaoConformidadeVOs);

            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        return bean;
    }

    /**
     * This load is used for analysis. It attaches requisitions, sector rows of type N with their
     * users, and the actions. The actions are copied into a new list that is always set and is
     * empty when none exist, whereas getBean leaves the previous list in place on null.
     */
    public AbstractThreadBean getBeanAnalise(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<String>();
        List<SetorNaoConformidadeVO> setorNaoConformidadeVOs = new ArrayList<SetorNaoConformidadeVO>();
        List<AcoesNaoConformidadeVO> acoesNaoConformidadeVOs = new ArrayList<AcoesNaoConformidadeVO>();
        List<RequisicaoNaoConformidadeVO> listRequisicaoNaoConformidadeVO = new ArrayList<RequisicaoNaoConformidadeVO>();
        List<RequisicaoVO> listRequisicaoVO = new ArrayList<RequisicaoVO>();

        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(NaoConformidadeBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        NaoConformidadeBean bean = (NaoConformidadeBean) aux.toArray()[0];

        try {

            if (bean != null) {

                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                if (requisicaoNaoConfomidadeService.getVOs(chaves) != null) {
                    listRequisicaoNaoConformidadeVO.addAll(requisicaoNaoConfomidadeService.getVOs(chaves));
                }
                for (RequisicaoNaoConformidadeVO vo : listRequisicaoNaoConformidadeVO) {
                    listRequisicaoVO.add(vo.getRequisicao());
                }
                bean.setRequisicaoVos(listRequisicaoVO);

                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                chaves.put("sna_tipo", "N");
                List<SetorNaoConformidadeVO> conformidadeVOs = (List<SetorNaoConformidadeVO>) setorNaoConformidadeService.getVOs(chaves);
                if (conformidadeVOs != null) {
                    for (SetorNaoConformidadeVO setorNaoConformidadeVO : conformidadeVOs) {
                        chaves.clear();
                        chaves.put("fil_codigo", bean.getFilial().getCodigo());
                        chaves.put("nac_codigo", bean.getCodigo());
                        chaves.put("sna_codigo", setorNaoConformidadeVO.getCodigo());
                        setorNaoConformidadeVO.setNaoConformidadeUsuarioBeansTemp((List) setorNaoConformidadeUsuarioService.getBeans(chaves));
                    }
                    setorNaoConformidadeVOs.addAll(conformidadeVOs);
                }

                chaves.clear();
                chaves.put("fil_codigo", bean.getFilial().getCodigo());
                chaves.put("nac_codigo", bean.getCodigo());
                List<AcoesNaoConformidadeVO> acoesLista = (List) acoesNaoConformidadeService.getVOs(chaves);
                if (acoesLista != null) {
                    acoesNaoConformidadeVOs.addAll(acoesLista);
                }
                bean.setAcoesNaoConformidadeVOs(acoesNaoConformidadeVOs);
                bean.setSetorNaoConformidadeVOs(setorNaoConformidadeVOs);
                bean.setSetorNaoConformidadeVOsTemp(setorNaoConformidadeVOs);

            }

        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        return bean;
    }

    /**
     * This uses the same filter building and single-match rule as getBean, but it returns the
     * plain VO with no child data loaded.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(NaoConformidadeVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (NaoConformidadeVO) aux.toArray()[0];
    }

    @Override
    public Set loadVO(Class cls, String where) throws ThreadDaoException {
        return super.loadVO(cls, where);
    }

    /**
     * This returns null for any code, so bean loads have to use the key-map overloads.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;

    }

    /**
     * This fills in the default branch from Variaveis, so it only finds records of that branch.
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return this.getVO(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

        // Both values go through textoDBEscape before they enter the SQL text. The single-match
        // rule then applies as in the map lookups.
        String where = " where fil_codigo = " + StringUtil.textoDBEscape(filial) + " and nac_codigo = " + StringUtil.textoDBEscape(codigo);
        Set naoConformidades = loadVO(NaoConformidadeVO.class, where);

        if (naoConformidades == null || naoConformidades.size() == 0 || naoConformidades.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) naoConformidades.toArray()[0];
    }

    /**
     * This adds nothing to the inherited update.
     */
    @Override
    public void update(AbstractThreadBean bean, String filial) throws ThreadDaoException, IllegalArgumentException, IllegalAccessException {
        super.update(bean, filial);
    }
}
