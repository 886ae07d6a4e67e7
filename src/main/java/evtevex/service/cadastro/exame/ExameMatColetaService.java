/*
 * Service for exam and collection-material link records. It reads those records through
 * ExameMatColetaDao and opens search dialogs to pick an exam. It also lists an exam's materials in
 * sorted order, finds the default material, and writes deadline, methodology and required-field
 * changes to one or more filiais. The generic insert, update, delete and single-code lookups
 * inherited from AbstractThreadService are empty or return null; lookups here take a filial, an
 * exam code and a material code instead. The three write methods share one pattern: they build a
 * list of filial codes from the record's own filial plus an auto-copy list. Then they call the DAO
 * once per filial after setting that filial code on the passed object.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.dao.cadastro.exame.ExameMatColetaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ExameMatColetaService extends AbstractThreadService {

    /**
     * Every method that uses this.dao casts it to ExameMatColetaDao, so this field must keep that
     * type; getMateriaisColeta, getMaterialPadrao and pesquisaVOAMBExame create their own DAO
     * instead.
     */
    public ExameMatColetaService() {
        this.dao = new ExameMatColetaDao();
    }
    /**
     * Deprecated and empty, like the insert and update overrides below; calling it writes nothing.
     */
    @Deprecated
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
    }

    /**
     * Deprecated and always returns null, as does getVO(String); the three-key lookups below are
     * the ones that reach the DAO.
     */
    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Looks up one link record by filial, exam code and material code through the shared DAO.
     */
    public AbstractThreadVO getVO(String filial, String codigo, String codigoMaterial) throws Exception {
        return ((ExameMatColetaDao) this.dao).getVO(filial, codigo, codigoMaterial);
    }

    /**
     * Takes the same three keys as getVO but returns the bean form instead of the VO.
     */
    public AbstractThreadBean getBean(String filial, String codigo, String codigoMaterial) throws Exception {
        return ((ExameMatColetaDao) this.dao).getBean(filial, codigo, codigoMaterial);
    }

    @Deprecated
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
    }

    /**
     * Without a filter, the DAO receives a null where clause.
     */
    @Override
    public Set load() throws Exception {
        return load(null);
    }

    /**
     * Rows are built as ExameVO, not ExameMatColetaVO, with the caller's where clause passed
     * straight to the DAO; loadVO below does the same.
     */
    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(ExameVO.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(ExameVO.class, where);
    }

    @Deprecated
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
    }

    /**
     * The four-argument form never lists forbidden exams, because it fixes pesquisarProibidos to
     * false.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return pesquisaVO(owner, bean, titulo, false, mostrarCadastro);
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean pesquisarProibidos, boolean mostrarCadastro) {
        // Builds a search dialog bound to this service, with code and description columns, first
        // filtered and sorted by description.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de Exames");
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        // With Variaveis.filialPadrao 1 and pesquisarProibidos false, the filter reads "fil_codigo
        // = 1 and exa_proibido = false "; with true it is only "fil_codigo = 1", so forbidden
        // exams appear too.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + (pesquisarProibidos ? "" : " and exa_proibido = false "));

        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Uses the AMB exam search instead of the generic dialog and turns the chosen row into an
     * exam/material link VO for the default filial; a null search result gives null.
     */
    public AbstractThreadVO pesquisaVOAMBExame(Object owner, AbstractThreadVO bean, String titulo, boolean pesquisarProibidos, boolean mostrarCadastro) throws Exception{
        Hashtable resultado = Pesquisas.exameAMB(owner, false, true);

        if (resultado!=null){
            // Both exa_codigo and mco_codigo must be present in the result, since toString is
            // called on each value.
            String exame = resultado.get("exa_codigo").toString();
            String codMaterial  = resultado.get("mco_codigo").toString();
            // Foi selecionado
            return (new ExameMatColetaDao().getVO(Variaveis.filialPadrao, exame, codMaterial));
        }else{
            return null;
        }
    }

    /**
     * Returns a new list sorted by description; the DAO's collection is copied first, so the sort
     * does not reorder it.
     */
    public List getMateriaisColeta(String filial, String exame) throws Exception {
        ArrayList<MaterialColetaVO> materiais = new ArrayList<MaterialColetaVO>(new ExameMatColetaDao().getMateriaisColeta(filial, exame));
        Collections.sort(materiais, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                // Nulls and objects of other types compare as equal instead of throwing a cast
                // error.
                if (o1 == null || o2 == null || !(o1 instanceof MaterialColetaVO) || !(o2 instanceof MaterialColetaVO)) {
                    return 0;
                } else {
                    // String.compareTo is case-sensitive: "Urina" and "sangue" sort as Urina,
                    // sangue, because uppercase letters come before lowercase.
                    return ((MaterialColetaVO) o1).getDescricao().compareTo(((MaterialColetaVO) o2).getDescricao());
                }
            }
        });
        return materiais;
    }

    /**
     * Returns the material of the first link marked default (getPadrao true) for the exam in that
     * filial, or null when the filial is not a number or no link is marked.
     */
    public MaterialColetaVO getMaterialPadrao(String filial, String exame) throws Exception {
        // aspas simples duplicadas para não quebrar o literal SQL
        String exameSql = (exame == null ? null : exame.replace("'", "''"));
        // Parsing to Integer means only a number is placed in the query; for "abc" the method
        // returns null before any query runs.
        Integer filialCodigo = parseCodigoFilial(filial);
        if (filialCodigo == null) {
            return null;
        }
        // For filial " 3 " and exam "GLI", the clause becomes " where fil_codigo = 3 and
        // exa_codigo = 'GLI'".
        Set materiais = new ExameMatColetaDao().loadVO(ExameMatColetaVO.class, " where fil_codigo = " + filialCodigo + " and exa_codigo = '" + exameSql + "'");
        // If several links are marked default, the one returned depends on the Set's iteration
        // order.
        for (Object o : materiais) {
            if (o instanceof ExameMatColetaVO && ((ExameMatColetaVO) o).getPadrao()) {
                return ((ExameMatColetaVO) o).getMaterial();
            }
        }
        return null;
    }

    /**
     * Null input, blank text, non-digits and values beyond int range such as "99999999999" all
     * yield null instead of an exception.
     */
    private static Integer parseCodigoFilial(String filial) {
        if (filial == null) {
            return null;
        }
        try {
            return Integer.valueOf(filial.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Writes the deadline code for the exam/material on the record's own filial and on each extra
     * code that StringUtil.getValor extracts under "filiais", one DAO call per filial.
     */
    public void alteraPrazoExameMaterial(ExameMatColetaVO exameMaterial, Integer codigoPrazo, String filiaisAutoCopia) throws SQLException {
        String filialPadrao = exameMaterial.getFilial().getCodigo().toString();
        ArrayList<String> listaFiliais = new ArrayList<String>();

        // The record's own filial goes first, so it is written before any copy.
        listaFiliais.add(filialPadrao);
        // A null filiaisAutoCopia gives an empty array, which leaves only the own filial.
        String[] codigos = (filiaisAutoCopia != null ? StringUtil.getValor(filiaisAutoCopia, "filiais").split(",") : new String[0]);

        for (int i = 0; i < codigos.length; i++) {
            // The match is textual. With own filial 1 and value "1,2,3", the list becomes 1, 2, 3
            // and the listed 1 is skipped, but "01" would not count as filial 1. Repeated extra
            // codes are not removed.
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            }
        }

        // Each pass sets the filial code on the same VO before the DAO call; an SQLException stops
        // the loop, leaving later filiais unprocessed.
        for (String filial : listaFiliais) {
            exameMaterial.getFilial().setCodigo(Integer.parseInt(filial));
            ((ExameMatColetaDao) this.dao).alteraPrazoExameMaterial(exameMaterial, codigoPrazo);
        }
    }

    /**
     * Uses the same filial expansion as alteraPrazoExameMaterial, but writes the default
     * methodology code for each filial.
     */
    public void alteraMetodoPadraoExameMaterial(ExameMatColetaVO exameMaterial, Integer codigoMetodologia, String filiaisAutoCopia) throws SQLException {
        String filialPadrao = exameMaterial.getFilial().getCodigo().toString();
        ArrayList<String> listaFiliais = new ArrayList<String>();

        listaFiliais.add(filialPadrao);
        String[] codigos = (filiaisAutoCopia != null ? StringUtil.getValor(filiaisAutoCopia, "filiais").split(",") : new String[0]);

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            }
        }

        for (String filial : listaFiliais) {
            exameMaterial.getFilial().setCodigo(Integer.parseInt(filial));
            ((ExameMatColetaDao) this.dao).alteraMetodoPadraoExameMaterial(exameMaterial, codigoMetodologia);
        }
    }

    /**
     * Uses the same filial expansion again, on a bean: each filial gets all six boolean flags
     * written in a single DAO call.
     */
    public void atualizaCamposObrigatoriosExameMaterial(ExameMatColetaBean bean, String filiaisAutoCopia, boolean obrigaAltura, boolean obrigaPeso, boolean obrigaTempoDiurese, boolean solicitarJejum, boolean obrigaDUM, boolean obrigaMedicamento) throws SQLException {
        String filialPadrao = bean.getFilial().getCodigo().toString();
        ArrayList<String> listaFiliais = new ArrayList<String>();

        listaFiliais.add(filialPadrao);
        String[] codigos = (filiaisAutoCopia != null ? StringUtil.getValor(filiaisAutoCopia, "filiais").split(",") : new String[0]);

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            }
        }

        for (String filial : listaFiliais) {
            bean.getFilial().setCodigo(Integer.parseInt(filial));
            ((ExameMatColetaDao) this.dao).atualizaCamposObrigatoriosExameMaterial(bean, obrigaAltura, obrigaPeso, obrigaTempoDiurese, solicitarJejum, obrigaDUM, obrigaMedicamento);
        }
    }
}
