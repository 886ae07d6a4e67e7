package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.Date;

/**
 * A stock movement. The key is fil_codigo plus lce_codigo, so the same codigo can occur in
 * different filiais. The peps, ueps, cmc and estoquemanual link tables reference it by both
 * columns.
 */
@DataBaseTable(value="lanctoestoque")
public class LancamentoEstoqueVO extends AbstractThreadVO{

    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value="lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    private Integer codigo;
    
    /**
     * celula and material are foreign keys but not marked not-null. A lancamento may be stored
     * without either.
     */
    @DataBaseField(value="cel_codigo")
    @DataBaseForeignKey
    private CelulaEstoqueVO celula;
    
    @DataBaseField(value="mat_codigo")
    @DataBaseForeignKey
    private MaterialVO material;
    

    @DataBaseField(value="lce_datahora")
    @FieldTimeStamp
    private Date dataHora;
    
    
    /**
     * A free String. The code shown puts no restriction on its values.
     */
    @DataBaseField(value="lce_tipoorigem")
    private String tipoOrigem;
    
    /**
     * A nullable Double. Neither its sign nor its range is checked here.
     */
    @DataBaseField(value="lce_quantidade")
    private Double quantidade;
    
    /**
     * A free String like tipoOrigem. Comparisons against it must allow for null.
     */
    @DataBaseField(value="lce_tipo")
    private String tipo;
    
    /**
     * Em caso de baixa automatica apontamos para o lancamento de Entrada 
     * de onde foi feita a baixa.
     * 
     */
    @DataBaseField(value="lce_kodigo")
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoBaixaAutomatica;
    
    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    /**
     * @return the tipoOrigem
     */
    public String getTipoOrigem() {
        return tipoOrigem;
    }

    /**
     * @param tipoOrigem the tipoOrigem to set
     */
    public void setTipoOrigem(String tipoOrigem) {
        this.tipoOrigem = tipoOrigem;
    }

    /**
     * @return the dataHora
     */
    public Date getDataHora() {
        return dataHora;
    }

    /**
     * @param dataHora the dataHora to set
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }


    /**
     * @return the celula
     */
    public CelulaEstoqueVO getCelula() {
        return celula;
    }

    /**
     * @param celula the celula to set
     */
    public void setCelula(CelulaEstoqueVO celula) {
        this.celula = celula;
    }


    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }


    /**
     * @return the quantidade
     */
    public Double getQuantidade() {
        return quantidade;
    }

    /**
     * @param quantidade the quantidade to set
     */
    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    /**
     * Self-reference within lanctoestoque through lce_kodigo. The referenced row uses this row's
     * fil_codigo.
     */
    public LancamentoEstoqueVO getLancamentoBaixaAutomatica() {
        return lancamentoBaixaAutomatica;
    }

    public void setLancamentoBaixaAutomatica(LancamentoEstoqueVO lancamentoBaixaAutomatica) {
        this.lancamentoBaixaAutomatica = lancamentoBaixaAutomatica;
    }
    
    
    
}
