/*
 * Maps a row of "examesjalis" onto a bean keyed by filial, labExterno and exame. Its descriptive
 * columns parallel those of ExameBean, such as sex, hours, filter, ages, sample count and the
 * proibido flag. The class declares no getters or setters. toVO passes on only the three key
 * fields.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameEvtevexVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

@DataBaseTable("examesjalis")
public class ExameEvtevexBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("lae_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LabExternoVO labExterno;

    /**
     * exame is a foreign key held as an ExameVO and is part of the key, so an exam's attributes
     * are stored once for each filial and labExterno pair.
     */
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;

    @DataBaseField("exa_sexo")
    private String sexo;

    @DataBaseField("exa_descricao")
    private String descricao;

    @DataBaseField("exa_horaentrada")
    private String horaEntrada;

    @DataBaseField("exa_horasaida")
    private String horaSaida;

    @DataBaseField("exa_filtro")
    private String filtro;

    @DataBaseField("exa_dianostico")
    private String diagnostico;

    @DataBaseField("exa_interferencia")
    private String interferencia;

    @DataBaseField("exa_sinonimo")
    private String sinonimo;

    /**
     * idadeMaximo and idadeMinimo are nullable Integers. Their type columns idademaxtipo and
     * idademintipo lack the exa_ prefix the other columns carry, so searching for exa_ names will
     * not find them.
     */
    @DataBaseField("exa_idademax")
    private Integer idadeMaximo;

    @DataBaseField("exa_idademin")
    private Integer idadeMinimo;

    @DataBaseField("idademaxtipo")
    private String idadeMaximoTipo;

    @DataBaseField("idademintipo")
    private String idadeMinimoTipo;

    @DataBaseField("exa_qtdeamostras")
    private Integer quantidadeAmostras;

    @DataBaseField("exa_proibido")
    private Boolean proibido;


    /**
     * toVO builds an ExameEvtevexVO with exame, filial and labExterno only; none of the
     * descriptive columns reach it.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameEvtevexVO exa = new ExameEvtevexVO();
        exa.setExame(exame);
        exa.setFilial(filial);
        exa.setLabExterno(labExterno);

        return exa;
    }

}
