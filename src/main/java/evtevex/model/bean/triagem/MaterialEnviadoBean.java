/*
 * Maps a row of materialenviado, keyed by filial and an integer men_codigo, holding a timestamp, a
 * user, origin and destination stock cells, a convenio and a paciente. It also carries an
 * in-memory list of MaterialEnviadoMaterialBean items that is marked FieldTransient and has no
 * column name. Mapped setters assign and record the field name with addCampoAlterado; toVO reduces
 * the bean to a MaterialEnviadoVO holding only its key, the type MaterialEnviadoMaterialBean uses
 * to point back to this row through the same fil_codigo and men_codigo columns.
 */
package evtevex.model.bean.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTimeStamp;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.triagem.MaterialEnviadoVO;

import java.util.ArrayList;
import java.util.Date;

@DataBaseTable(value = "materialenviado")
public class MaterialEnviadoBean extends AbstractThreadBean {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "men_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField(value = "men_datahora")
    @FieldTimeStamp
    private Date dataHora;
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;
    /**
     * Origin and destination are both CelulaEstoqueVO, distinguished only by cel_codorigem and
     * cel_coddestino, so passing them to the wrong setters compiles but swaps the two cells.
     */
    @DataBaseField(value = "cel_codorigem")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaOrigem;
    @DataBaseField(value = "cel_coddestino")
    @DataBaseForeignKey
    private CelulaEstoqueVO celulaDestino;
    /**
     * Convenio and paciente are foreign keys without DataBaseFieldNotNull, so either may be null.
     */
    @DataBaseField(value = "con_codigo")
    @DataBaseForeignKey
    private ConvenioVO convenio;
    @DataBaseField(value = "pac_codigo")
    @DataBaseForeignKey
    private PacienteVO paciente;
    /**
     * The only field with no DataBaseField annotation; it is marked FieldTransient and starts as
     * null, not as an empty list.
     */
    @FieldTransient
    private ArrayList<MaterialEnviadoMaterialBean> listaMateriais;

    public ArrayList<MaterialEnviadoMaterialBean> getListaMateriais() {
        return listaMateriais;
    }

    /**
     * Stores the list reference as given and, unlike the mapped setters, does not call
     * addCampoAlterado, so replacing the list is not recorded as a changed field. Items added
     * through the getter change that same list object.
     */
    public void setListaMateriais(ArrayList<MaterialEnviadoMaterialBean> listaMateriais) {
        this.listaMateriais = listaMateriais;
    }

    /**
     * Obtem filial
     *
     * @return FilialVO
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * Altera filial
     *
     * @param filial
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    /**
     * Obtem codigo
     *
     * @return Integer
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Altera codigo
     *
     * @param codigo
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        addCampoAlterado("codigo");
    }

    /**
     * Obtem dataHora
     *
     * @return Date
     */
    public Date getDataHora() {
        return dataHora;
    }

    /**
     * Altera dataHora
     *
     * @param dataHora
     */
    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
        addCampoAlterado("dataHora");
    }

    /**
     * Obtem usuario
     *
     * @return UsuarioVO
     */
    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * Altera usuario
     *
     * @param usuario
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
        addCampoAlterado("usuario");
    }

    /**
     * Obtem celulaOrigem
     *
     * @return CelulaEstoqueVO
     */
    public CelulaEstoqueVO getCelulaOrigem() {
        return celulaOrigem;
    }

    /**
     * Altera celulaOrigem
     *
     * @param celulaOrigem
     */
    public void setCelulaOrigem(CelulaEstoqueVO celulaOrigem) {
        this.celulaOrigem = celulaOrigem;
        addCampoAlterado("celulaOrigem");
    }

    /**
     * Obtem celulaDestino
     *
     * @return CelulaEstoqueVO
     */
    public CelulaEstoqueVO getCelulaDestino() {
        return celulaDestino;
    }

    /**
     * Altera celulaDestino
     *
     * @param celulaDestino
     */
    public void setCelulaDestino(CelulaEstoqueVO celulaDestino) {
        this.celulaDestino = celulaDestino;
        addCampoAlterado("celulaDestino");
    }

    /**
     * Obtem convenio
     *
     * @return ConvenioVO
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * Altera convenio
     *
     * @param convenio
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    /**
     * Obtem paciente
     *
     * @return PacienteVO
     */
    public PacienteVO getPaciente() {
        return paciente;
    }

    /**
     * Altera paciente
     *
     * @param paciente
     */
    public void setPaciente(PacienteVO paciente) {
        this.paciente = paciente;
        addCampoAlterado("paciente");
    }


    /**
     * Copies only filial and codigo into a new MaterialEnviadoVO; every other field, the materials
     * list included, is left out. Example: a bean with filial F and codigo 7 yields a VO holding F
     * and 7, a value of the type MaterialEnviadoMaterialBean.setMaterialEnviado accepts.
     */
    public AbstractThreadBean toVO() {
        MaterialEnviadoVO matEnv = new MaterialEnviadoVO();
        matEnv.setFilial(this.filial);
        matEnv.setCodigo(this.codigo);
        return matEnv;
    }
}
