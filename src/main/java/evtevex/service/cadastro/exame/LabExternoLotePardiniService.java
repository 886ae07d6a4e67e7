/*
 * Service for the batches (lotes) sent to an external laboratory, with persistence handled by the
 * LabExternoLotePardiniDao installed in the constructor. Writes reach the DAO only for
 * LabExternoLotePardiniBean instances, and the bean and VO loaders take a raw where clause.
 * getTodosVO and getLote cast dao to the concrete DAO for its batch queries.
 * atualizarDataRecebimentoLote chains load and update to stamp the return time on one batch.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.LabExternoLotePardiniBean;
import evtevex.model.dao.cadastro.exame.LabExternoLotePardiniDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.LabExternoLotePardiniVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

public class LabExternoLotePardiniService extends AbstractThreadService {

    public LabExternoLotePardiniService() {
        this.dao = new LabExternoLotePardiniDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoLotePardiniBean) {
            this.dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoLotePardiniBean) {
            this.dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LabExternoLotePardiniBean) {
            this.dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public Set load(String where) throws Exception {
        return this.dao.load(LabExternoLotePardiniBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(LabExternoLotePardiniVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String filCodigo, String codigo) throws Exception {
        // This two-argument lookup, keyed by filial and record code, is the one that reaches the
        // DAO; the single-argument getVO returns null.
        return this.dao.getVO(filCodigo, codigo);
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    public ArrayList<LabExternoLotePardiniVO> getTodosVO(String filial, String codigoLabExterno) throws Exception {
        // The cast relies on dao still holding the LabExternoLotePardiniDao set in the
        // constructor.
        ArrayList<LabExternoLotePardiniVO> todos = ((LabExternoLotePardiniDao)this.dao).getTodosVO(filial, codigoLabExterno);
        if(todos != null) {
            // Sorts the DAO's list in place, oldest send time first. Collections.sort is stable,
            // so batches with the same send time keep the DAO's order. A null send date on any
            // entry can make the comparison throw NullPointerException. A null list is returned
            // unchanged.
            Collections.sort(todos, new Comparator<LabExternoLotePardiniVO>() {
                @Override
                public int compare(LabExternoLotePardiniVO o1, LabExternoLotePardiniVO o2) {
                    return o1.getDataHoraEnvio().compareTo(o2.getDataHoraEnvio());
                }
            });
        }
        return todos;
    }

    public LabExternoLotePardiniVO getLote(String filial, String codigoLabExterno, String lote) throws Exception {
        return ((LabExternoLotePardiniDao)this.dao).getLote(filial, codigoLabExterno, lote);
    }

    /**
     * Método utilizado para realizar a busca de um lote específico com base na filial, código do laboratório externo e o número do lote,
     * e uma vez encontrado, atualiza apenas a Data e Hora em que o lote retornou do laboratório.
     *
     * @param filial
     * @param codigoLabExterno
     * @param lote
     * @param data
     * @throws Exception
     */
    public void atualizarDataRecebimentoLote(String filial, String codigoLabExterno, String lote, Date data) throws Exception {
        // Both codes are trimmed and parsed, so filial " 2 " and code "15" give "where fil_codigo
        // = 2 and lae_codigo = 15 and let_lote = ", followed by the lote text after
        // StringUtil.textoDBEscape. A non-numeric code throws NumberFormatException before any
        // query runs.
        String where = " where fil_codigo = " + Integer.parseInt(filial.trim())
                + " and lae_codigo = " + Integer.parseInt(codigoLabExterno.trim())
                + " and let_lote = " + StringUtil.textoDBEscape(lote);
        Set<LabExternoLotePardiniBean> lotes = this.load(where);
        // With no match nothing is updated; with several matches, the batch taken is whichever the
        // set's iteration order puts first.
        if (lotes != null && lotes.size() > 0) {
            LabExternoLotePardiniBean bean = (LabExternoLotePardiniBean)lotes.toArray()[0];
            bean.setDataHoraRetornou(data);
            // The update goes to Variaveis.filialPadrao, not to the filial used in the search;
            // codigo and filiais are not used by update in this class.
            this.update(bean, null, Variaveis.filialPadrao, "");
        }
    }
}
