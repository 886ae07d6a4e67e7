/*
 * Maps a row describing one batch sent to a LabExternoVO, keyed by FilialVO, that LabExternoVO and
 * the lote text. The row also records send and return timestamps, an expected-return value and the
 * count of exams sent. toString builds a readable label for the batch from the lote and its two
 * dates. Only the two foreign-key setters report changes through the inherited addCampoAlterado;
 * every other setter assigns the field and nothing more.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.util.Funcoes;

import java.io.Serializable;
import java.util.Date;

@DataBaseTable("labexternolotepardini")
public class LabExternoLotePardiniVO extends AbstractThreadVO implements Serializable {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("lae_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private LabExternoVO labExterno;

    @DataBaseField("let_lote")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String lote;

    @DataBaseField("let_datahoraenvio")
    @FieldTimeStamp
    private Date dataHoraEnvio;

    @DataBaseField("let_datahoraretornou")
    @FieldTimeStamp
    private Date dataHoraRetornou;
    
    /**
     * The expected-return value is kept as a String without FieldTimeStamp, unlike the two Date
     * fields, so whatever text is set is stored as it is.
     */
    @DataBaseField("let_dataprevisaoretorno")
    private String previsaoRetorno;

    @DataBaseField("let_qtdeexamesenviados")
    private Integer quantidadeExamesEnviados;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // This setter records the property name through the inherited addCampoAlterado. setLote
        // and the other non-key setters do not, so their changes are not reported through that
        // call.
        addCampoAlterado("filial");
    }

    public LabExternoVO getLabExterno() {
        return labExterno;
    }

    public void setLabExterno(LabExternoVO labExterno) {
        this.labExterno = labExterno;
        addCampoAlterado("labExterno");
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public Date getDataHoraEnvio() {
        return dataHoraEnvio;
    }

    public void setDataHoraEnvio(Date dataHoraEnvio) {
        this.dataHoraEnvio = dataHoraEnvio;
    }
    
    public Date getDataHoraRetornou() {
        return dataHoraRetornou;
    }

    public void setDataHoraRetornou(Date dataHoraRetornou) {
        this.dataHoraRetornou = dataHoraRetornou;
    }

    public String getPrevisaoRetorno() {
        return previsaoRetorno;
    }

    public void setPrevisaoRetorno(String previsaoRetorno) {
        this.previsaoRetorno = previsaoRetorno;
    }

    public Integer getQuantidadeExamesEnviados() {
        return quantidadeExamesEnviados;
    }

    public void setQuantidadeExamesEnviados(Integer quantidadeExamesEnviados) {
        this.quantidadeExamesEnviados = quantidadeExamesEnviados;
    }

    @Override
    public String toString() {
        // The "recebido em" suffix is added only when dataHoraRetornou is set. When it is null,
        // tmp is empty and the label ends right after the send date.
        String tmp = dataHoraRetornou != null ? " (recebido em: " + Funcoes.formataData("dd/MM/yyyy kk:mm",dataHoraRetornou) + ")" : "";
        // For example, lote "A1" with a return date gives "Lote A1 enviado em <envio> (recebido
        // em: <retorno>)". Both dates use the same pattern, and a null lote prints as "null"
        // through string concatenation.
        return "Lote " + lote + " enviado em " + Funcoes.formataData("dd/MM/yyyy kk:mm",dataHoraEnvio) + tmp;
    }
}
