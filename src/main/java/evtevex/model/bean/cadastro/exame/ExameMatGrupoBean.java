/*
 * Holds one row of the examematgrupo table: four references (filial, exame, material de coleta and
 * grupo) that together form its composite key, with no other columns. Each setter stores its
 * argument and then passes the Java field name, not the column name, to addCampoAlterado inherited
 * from AbstractThreadBean. The inherited code therefore receives property names such as
 * "matColeta", never "mco_codigo". toVO copies all four fields into a new ExameMatGrupoVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatGrupoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.GrupoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;

/**
 * Bean que mapeia as alterações feitas na tabela EXAMEMATGRUPO do banco de dados.
 */
@DataBaseTable(value = "examematgrupo")
public class ExameMatGrupoBean extends AbstractThreadBean {
    
    /**
     * This is the first of four fields marked primary key, foreign key and not null. The column
     * name is fil_codigo, but the field holds a whole FilialVO rather than a bare code.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    @DataBaseField(value = "exa_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ExameVO exame;
    
    @DataBaseField(value = "mco_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private MaterialColetaVO matColeta;
    
    @DataBaseField(value = "grp_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private GrupoVO grupo;
    
    public FilialVO getFilial() {
        return this.filial;
    }
    
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        // The literal repeats the field name by hand, so renaming the field also needs this string
        // changed.
        this.addCampoAlterado("filial");
    }
    
    public ExameVO getExame() {
        return this.exame;
    }
    
    public void setExame(ExameVO exame) {
        this.exame = exame;
        this.addCampoAlterado("exame");
    }
    
    public MaterialColetaVO getMatColeta() {
        return this.matColeta;
    }
    
    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
        this.addCampoAlterado("matColeta");
    }
    
    public GrupoVO getGrupo() {
        return this.grupo;
    }
    
    public void setGrupo(GrupoVO grupo) {
        this.grupo = grupo;
        this.addCampoAlterado("grupo");
    }
    
    @Override
    public AbstractThreadBean toVO() {
        // All four key fields go into the VO, so it carries the row's full key.
        ExameMatGrupoVO emg = new ExameMatGrupoVO();
        emg.setExame(this.exame);
        emg.setFilial(this.filial);
        emg.setGrupo(this.grupo);
        emg.setMatColeta(this.matColeta);
        return emg;
    }
}
