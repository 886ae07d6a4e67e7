/*
 * Holds one record linking a requisition's exam and material to a sector, and can refresh its
 * sector, operation and code from the newest matching database row. The constructor turns numeric
 * text into Integer values. A non-numeric filial falls back to Variaveis.filialPadrao, while a
 * non-numeric codigo or requisicao becomes null. verificaOperacao builds a where clause from these
 * fields and, when a row is found, overwrites setor, operacao and codigo with that row's values.
 */
package evtevex.laboratorio.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.vo.triagem.ExameRequisicaoSetorVO;
import evtevex.service.triagem.ExameRequisicaoSetorService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Set;

class ExameRequisicaoSetor {

    Integer filial;
    Integer codigo;
    Integer material;
    Integer requisicao;
    Integer setor;
    String exame;
    String usuario;
    String situacaomaterial;
    String operacao;
    Timestamp datahora;

    public ExameRequisicaoSetor(String filial, String codigo, Integer materialColeta, String requisicao, Integer setor, String exame, String usuario, String situacao, String operacao, Timestamp datahora) {
        // For example, "3" becomes 3, and an empty or non-numeric value takes the parsed default
        // branch instead.
        this.filial = Funcoes.isNumeric(filial) ? Integer.parseInt(filial) : Integer.parseInt(Variaveis.filialPadrao);
        this.codigo = Funcoes.isNumeric(codigo) ? Integer.parseInt(codigo) : null;
        this.material = materialColeta;
        this.requisicao = Funcoes.isNumeric(requisicao) ? Integer.parseInt(requisicao) : null;
        this.setor = setor;
        this.exame = exame;
        this.usuario = usuario;
        this.situacaomaterial = situacao;
        this.operacao = operacao;
        this.datahora = datahora;
    }

    public Integer getSetor() {
        return setor;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getOperacao() {
        return operacao;
    }

    /**
     * requisicao must be non-null here, because its toString is called while the filter is built.
     */
    public void verificaOperacao() throws Exception {

        ExameRequisicaoSetorService service = new ExameRequisicaoSetorService();

        StringBuilder buf = new StringBuilder(" where fil_codigo = ");
        buf.append(filial.toString()).append(" and req_codigo = ").append(requisicao.toString()).append(" and exa_codigo = '");
        buf.append(StringUtil.textoDB(exame)).append("' ").append(" and mco_codigo = ").append(material + "");
        // With no sector known, the search spans all sectors, and setor is then filled in from
        // whichever row is newest.
        if (setor != null) {
            buf.append(" and set_codigo = ").append(setor);
        }

        boolean ret = true;
        // Ordering by ert_codigo descending with limit 1 keeps only the highest-coded row. When
        // there is no match, every field keeps its current value.
        Set<ExameRequisicaoSetorVO> exameRequisicaoSetores = service.loadVO(buf + " order by ert_codigo desc limit 1");
        ArrayList<ExameRequisicaoSetorVO> set = new ArrayList<>(exameRequisicaoSetores);
        if (set.size() > 0) {
            setor = set.get(0).getSetor().getCodigo();
            operacao = set.get(0).getOperacao();
            codigo = set.get(0).getCodigo();
        }
    }
}
