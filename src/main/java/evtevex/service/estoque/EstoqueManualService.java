/*
 * Records a manual stock adjustment. The header is written first. For each material line it then
 * writes the line itself, a stock movement, optional patrimony rows and a row linking the movement
 * to the header. Last, it marks any linked stock requisition with situation "O".
 * gravaAutoCopiaSemCommit fills the bean's FilialVO field by reflection, gets a sequence number
 * when tipo is 0 and calls the five-argument insert. The four-argument insert, delete and the
 * four-argument gravaAutoCopiaSemCommit are empty, so callers must use the overloads that take the
 * material and patrimony lists.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.DadosPatrimonio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.bean.estoque.EstoqueManualLanctoEstoqueBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialBean;
import evtevex.model.bean.estoque.EstoqueManualMaterialPatrimonioBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.dao.estoque.EstoqueManualDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class EstoqueManualService extends AbstractThreadService {

    /**
     * Scale of 4 decimal places used for the unit value, the quantity and the total value of each
     * movement.
     */
    private final int CASAS_MAIOR = 4;
    /**
     * The rounding mode is read from ParametrosGerais once, when the service is built, so later
     * changes to that setting do not reach an instance that already exists.
     */
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    /**
     * One instance is reused for every material_patrimonio insert made by this service.
     */
    private MaterialPatrimonioService materialPatrimonioService = new MaterialPatrimonioService();

    public EstoqueManualService() {
        this.dao = new EstoqueManualDao();
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        return EstoqueManualDao.load(EstoqueManualBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set loadVO(String where) throws Exception {
        return ((EstoqueManualDao) this.dao).loadVO(EstoqueManualVO.class, where);
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // One-key lookups fall back to the filial in Variaveis.filialPadrao.
        return get(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((EstoqueManualDao) this.dao).getBean(filial, codigo);

    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        // Same fallback to Variaveis.filialPadrao as get.
        return getVO(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((EstoqueManualDao) this.dao).getVO(filial, codigo);

    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, @SuppressWarnings("hiding") String filiais) throws Exception {
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        ((EstoqueManualDao) this.dao).update(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, @SuppressWarnings("hiding") String filiais) throws Exception {
    }

    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, ArrayList<MaterialBean> materiais, ArrayList<DadosPatrimonio> patrimonios) throws Exception {
        // Holds only filialPadrao, so the loop below runs once and the sequence is asked for that
        // single filial.
        String codigos[] = { filialPadrao };

        // getDeclaredFields sees only fields declared on the bean's own class, not inherited ones,
        // and the first field of type FilialVO found is the one used.
        Field filial, fields[] = bean.getClass().getDeclaredFields();

        FilialVO fili = null;
        Field fieldFilial = null;
        for (Field f : fields) {
            if (f.getType() == FilialVO.class) {
                fieldFilial = filial = f;
                filial.setAccessible(true);
                fili = (FilialVO) filial.get(bean);
                break;
            }
        }

        // Also thrown when the FilialVO field exists but holds null, because fili stays null in
        // that case too.
        if (fili == null) throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");

        // The annotation's value is passed to getSequenceAutoCopia, so a bean without
        // DataBaseTable cannot get a code.
        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class)) throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());

        // Only tipo 0 gets a sequence value and inserts; for any other tipo the loop only rewrites
        // the bean's filial.
        int valor = 1;
        if (tipo == 0) valor = getSequenceAutoCopia(bean.getClass().getAnnotation(DataBaseTable.class).value(), codigos, bean);

        for (String filial1 : codigos) {
            // The filial code must be numeric, or parseInt throws NumberFormatException; the
            // description is cleared while the code is replaced.
            fili.setCodigo(Integer.parseInt(filial1));
            fili.setDescricao("");
            if (fieldFilial != null) fieldFilial.set(bean, fili);
            else throw new Exception("Campo filial nulo.");

            // valor goes in as codigo, and insert casts it to Integer.
            if (tipo == 0) this.insert(bean, valor, filial1, materiais, patrimonios);
        }
    }

    @Deprecated
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, @SuppressWarnings("hiding") String filiais) throws Exception {
    }

    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, ArrayList<MaterialBean> listaMateriais, ArrayList<DadosPatrimonio> listaPatrimonios) throws Exception {

        EstoqueManualBean estoqueManualBean = ((EstoqueManualBean) bean);
        // codigo must be an Integer, or this cast throws ClassCastException. The header is
        // inserted before its lines so that each line, patrimony row and link row can point at it
        // through toVO.
        estoqueManualBean.setCodigo((Integer) codigo);

        ((EstoqueManualDao) this.dao).insert(estoqueManualBean, filialPadrao);

        ArrayList<EstoqueManualMaterialBean> materiais = estoqueManualBean.getMateriais();

        // A null or empty material list skips all line processing, but the requisition update at
        // the end still runs.
        if (materiais != null && materiais.size() > 0) {
            // The helper services are created once per insert and shared by every material line.
            EstoqueManualMaterialService serviceMaterial = new EstoqueManualMaterialService();
            LancamentoEstoqueService serviceLancto = new LancamentoEstoqueService();
            EstoqueManualLanctoEstoqueService serviceEstoqueLancto = new EstoqueManualLanctoEstoqueService();

            LancamentoEstoqueBean lanctoBean = null;
            EstoqueManualMaterialBean materialBean = null;
            EstoqueManualLanctoEstoqueBean estoqueLanctoBean = null;

            for (int i = 0; i < materiais.size(); i++) {

                materialBean = materiais.get(i);

                // Inclui o material
                materialBean.setEstoqueManual((EstoqueManualVO) estoqueManualBean.toVO());
                // The line is tied to the header before it is inserted; codigo and filiais are
                // passed as null because the material service ignores them.
                serviceMaterial.insert(materialBean, null, filialPadrao, null);

                // Inclui o lancamento
                lanctoBean = new LancamentoEstoqueBean();
                lanctoBean.setCelulaEstoque(materialBean.getCelula());
                lanctoBean.setDataConciliacao(estoqueManualBean.getDataHora());
                lanctoBean.setDataHora(estoqueManualBean.getDataHora());
                lanctoBean.setFilial(materialBean.getFilial());
                lanctoBean.setMaterial(materialBean.getMaterial());
                // This quantity holds for types B, N and I; for any other operation it is
                // overwritten below by the difference from the current balance.
                lanctoBean.setQuantidade(materialBean.getQuantidade());
                lanctoBean.setSituacao("O");
                lanctoBean.setTipoOrigem("M");
                lanctoBean.setUsuario(estoqueManualBean.getUsuario());
                lanctoBean.setUsuarioConciliacao(estoqueManualBean.getUsuario());
                // getMaterial() must not be null here, since its analiseCritica is read directly.
                lanctoBean.setAnaliseCritica(materialBean.getMaterial().getAnaliseCritica());

                BigDecimal valorTotal = BigDecimal.ZERO;
                if (materialBean.getValorUnitario() != null) {
                    lanctoBean.setValorUnitario(materialBean.getValorUnitario());
                    // The values go through toString so the BigDecimal holds the shown decimal
                    // value rather than the binary double. Example: unit 2.5 and quantity 3 become
                    // 2.5000 × 3.0000 = 7.50000000, rescaled to 7.5000 and stored as 7.5. The
                    // quantity must not be null when a unit value is present.
                    valorTotal = new BigDecimal(materialBean.getValorUnitario().toString()).setScale(CASAS_MAIOR, this.ROUND);
                    valorTotal = valorTotal.multiply(new BigDecimal(materialBean.getQuantidade().toString()).setScale(CASAS_MAIOR, this.ROUND));
                    valorTotal = valorTotal.setScale(CASAS_MAIOR, this.ROUND);
                    lanctoBean.setValorTotal(valorTotal.doubleValue());

                }

                if (materialBean.getTipoOperacao().equalsIgnoreCase("B") || materialBean.getTipoOperacao().equalsIgnoreCase("N")) {
                    lanctoBean.setTipo("S");
                }
                else if (materialBean.getTipoOperacao().equalsIgnoreCase("I")) {
                    lanctoBean.setTipo("E");
                }
                else {
                    // Busca a qtde atual em estoque
                    SaldoEstoqueCelulaBean qtdeAtual = (SaldoEstoqueCelulaBean) new SaldoEstoqueCelulaService()
                            .getSaldoAtualEstoqueMaterialCelula(materialBean.getFilial().getCodigo().toString(), materialBean.getMaterial().getCodigo().toString(), materialBean
                                    .getCelula().getCodigo().toString());

                    // A missing balance row or a null saldo counts as a current balance of 0.
                    double valorAtual = 0;
                    if (qtdeAtual != null && qtdeAtual.getSaldo() != null) {
                        valorAtual = qtdeAtual.getSaldo();
                    }

                    // dif is the current balance minus the counted quantity, and its absolute
                    // value becomes the movement quantity. Example: balance 10 and count 7 give
                    // dif 3, so quantity 3 with tipo S. Count 12 gives dif -2, so quantity 2 with
                    // tipo E. An equal count gives 0 with tipo E.
                    Double dif = valorAtual - (materialBean.getQuantidade() == null ? 0 : materialBean.getQuantidade());
                    lanctoBean.setQuantidade(dif < 0 ? dif * (-1) : dif);

                    if (dif > 0) {
                        lanctoBean.setTipo("S");
                    }
                    else {
                        lanctoBean.setTipo("E");
                    }
                }

                // Busca o material original
                MaterialBean materialAux = null;
                // Finds the MaterialBean whose code matches the line's material. With a null list
                // or no match, materialAux stays null and is passed on as null. intValue throws
                // NullPointerException if either code is null.
                if (listaMateriais != null) {
                    for (MaterialBean aux : listaMateriais) {
                        if (aux.getCodigo().intValue() == materialBean.getMaterial().getCodigo().intValue()) {
                            materialAux = aux;
                            break;
                        }
                    }
                }

                // A null listaPatrimonios (the return and lot-check screens pass none) has no
                // patrimonios. Only selected patrimonios of the current material are used.
                for (DadosPatrimonio patrimonio : listaPatrimonios == null ? new ArrayList<DadosPatrimonio>() : listaPatrimonios) {
                    // Objects.equals lets a null material code on either side compare without
                    // throwing.
                    if (patrimonio.isSelecionado() && Objects.equals(patrimonio.getMaterial().getCodigo(), materialBean.getMaterial().getCodigo())) {
                        // Insere o patrimonio ao material

                        EstoqueManualMaterialPatrimonioBean beanEstMatPatr = new EstoqueManualMaterialPatrimonioBean();
                        // The filial comes from Variaveis.filialPadrao, not the filialPadrao
                        // argument, and the same FilialVO object is set on both the link bean and
                        // the material_patrimonio bean.
                        FilialVO filial = new FilialVO();
                        filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
                        beanEstMatPatr.setFilial(filial);
                        beanEstMatPatr.setCelulaEstoque(materialBean.getCelula());
                        // bean is the same object as estoqueManualBean, so this is the header just
                        // inserted.
                        beanEstMatPatr.setEstoqueManual((EstoqueManualVO) bean.toVO());
                        beanEstMatPatr.setMaterial((MaterialVO) patrimonio.getMaterial().toVO());

                        // Insere na tabela de material_patrimonio
                        MaterialPatrimonioBean materialPatrimonioBean = new MaterialPatrimonioBean();
                        materialPatrimonioBean.setFilial(filial);
                        materialPatrimonioBean.setMaterial((MaterialVO) patrimonio.getMaterial().toVO());
                        materialPatrimonioBean.setPatrimonio(patrimonio.getPatrimonio());

                        // An empty invoice number becomes null; a non-numeric one throws
                        // NumberFormatException and stops the whole insert.
                        materialPatrimonioBean.setNumeroNotaFiscal(!Funcoes.textoVazio(patrimonio.getNotaFiscal()) ? Integer.parseInt(patrimonio.getNotaFiscal()) : null);
                        materialPatrimonioBean.setSerie(patrimonio.getSerie());
                        materialPatrimonioBean.setSetor(patrimonio.getSetor());

                        // The VO is built before the material_patrimonio insert call below and is
                        // what the link row stores.
                        MaterialPatrimonioVO matPatrimonioVO = (MaterialPatrimonioVO) materialPatrimonioBean.toVO();
                        // A new material_patrimonio row is written only for entry movements or
                        // operation I. For outgoing movements only the link row is written,
                        // pointing at the patrimony described by the VO.
                        if (lanctoBean.getTipo().equalsIgnoreCase("E") || materialBean.getTipoOperacao().equalsIgnoreCase("I")) {
                            materialPatrimonioService.insert(materialPatrimonioBean, 0, filialPadrao, null);
                        }

                        beanEstMatPatr.setMaterialPatrimonio(matPatrimonioVO);
                        beanEstMatPatr.setSetor(patrimonio.getSetor());

                        EstoqueManualMaterialPatrimonioService serviceEstoqueManuaMatPatr = new EstoqueManualMaterialPatrimonioService();
                        // The link row is saved under Variaveis.filialPadrao, matching the
                        // FilialVO set on it above.
                        serviceEstoqueManuaMatPatr.insert(beanEstMatPatr, null, Variaveis.filialPadrao, null);

                    }
                }

                // Writes the movement with tipo 0, the true flag and the matched material. It runs
                // before the link row below is built from lanctoBean, so the link reflects
                // whatever this call sets on the bean.
                serviceLancto.gravaAutoCopiaSemCommit(lanctoBean, 0, filialPadrao, true, materialAux);

                estoqueLanctoBean = new EstoqueManualLanctoEstoqueBean();
                estoqueLanctoBean.setFilial(materialBean.getFilial());
                estoqueLanctoBean.setEstoqueManual((EstoqueManualVO) estoqueManualBean.toVO());
                estoqueLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO) lanctoBean.toVO());
                // Each material line ends with this row tying the header to its stock movement.
                serviceEstoqueLancto.insert(estoqueLanctoBean, null, filialPadrao, null);
            }
        }

        // Atualiza a situacao da requisicao vinculada
        RequisicaoEstoqueVO reqVo = estoqueManualBean.getRequisicaoEstoque();
        // The requisition is read again by its own filial and code. If it is not found nothing
        // changes; otherwise its situation becomes "O" and it is saved under filialPadrao.
        if (reqVo != null) {
            RequisicaoEstoqueService reqService = new RequisicaoEstoqueService();

            RequisicaoEstoqueBean reqBean = (RequisicaoEstoqueBean) reqService.get(reqVo.getFilial().getCodigo().toString(), reqVo.getCodigo().toString());
            if (reqBean != null) {
                reqBean.setSituacao("O");
                reqService.update(reqBean, null, filialPadrao, null);
            }
        }
    }
}
