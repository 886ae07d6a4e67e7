/*
 * Handles exam/material collection fees: insert, update, delete and the class-based loads go
 * straight to an ExameMaterialColetaTaxaDao without type checks. get, getVO and pesquisaVO return
 * null. An extra load(StringBuilder) runs a query supplied by the caller. For each exam/material
 * code pair that query returns, it loads the matching fee beans of the default filial and merges
 * them into one set.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.dao.cadastro.ExameMaterialColetaTaxaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ExameMaterialColetaTaxaVO;
import evtevex.service.AbstractThreadService;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

public class ExameMaterialColetaTaxaService extends AbstractThreadService {

    public ExameMaterialColetaTaxaService() {
        dao = new ExameMaterialColetaTaxaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.insert(bean, filialPadrao);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.update(bean, filialPadrao);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.delete(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return dao.load(ExameMaterialColetaTaxaBean.class);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(ExameMaterialColetaTaxaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        // The no-argument loadVO calls dao.load with the VO class, while loadVO(where) calls
        // dao.loadVO.
        return dao.load(ExameMaterialColetaTaxaVO.class);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ExameMaterialColetaTaxaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    // carrega as taxas de cada par exame/material retornado pela consulta informada
    public Set<ExameMaterialColetaTaxaBean> load(StringBuilder sqlExecutadaConsultaAgrupamento) throws Exception {
        // The caller's query must return the columns exa_kodigo and mco_kodigo, which are read
        // from every row.
        ResultSet resultSet = Conexao.executeQuery(Conexao.getStatement(), sqlExecutadaConsultaAgrupamento);
        Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBeans = new HashSet<>();
        // An empty result skips the loop and returns an empty set; the do/while first processes
        // the row already reached by this next().
        if (resultSet.next()) {
            do {
                String exameCodigo = resultSet.getString("exa_kodigo");
                String materialCodigo = resultSet.getString("mco_kodigo");
                // Exam code is quoted but material code is not, e.g. exam ABC, material 7 and
                // filial 1 give "where exa_codigo = 'ABC' and fil_codigo = 1 and mco_codigo = 7";
                // the HashSet merges results according to bean equality.
                exameMaterialColetaTaxaBeans.addAll(this.load(" where exa_codigo = '" + exameCodigo + "' and fil_codigo = "
                        + Variaveis.filialPadrao + " and mco_codigo = " + materialCodigo));
            } while (resultSet.next());
        }
        return exameMaterialColetaTaxaBeans;
    }

}
