/*
 * Lets a user map source field names to SOC result fields of one exam type and keeps that map as
 * XML text. A caller fills the origin combo with setCampos and loads a saved map with setXml.
 * Picking an exam type refills the SOC field combo; OK adds or updates a row, the "..." button
 * supplies a quoted literal origin, Space loads a row for editing and Delete removes it. getXml
 * writes the rows back out, and the static readers turn that XML into CampoResultado lists or
 * maps. After each change bloqueiaExame narrows the exam combo to the exam type already in use.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The two buttons built through ComponenteFactory receive this dialog as a listener argument.
 * actionPerformed tells them apart by event source and hands every other source to the superclass.
 */
public class ConfiguradorExportacaoSoc extends AbstractDialogoOKCancelar implements FabricaConfiguradorExportacaoResultado, ActionListener{
    public static final String PRIMEIRO_CAMPO = "Importar Multi-Empresas (Com Prestador)";
    /**
     * Exam types offered in comboExame. Each one selects which CampoResultado array fills
     * comboDestino. The code compares the selected item to these constants with ==, which is exact
     * because each enum constant exists once.
     */
    public enum TipoExame{
        GERAL(0, "Geral"),AUDIOMETRIA(1, "Audiometria"),HEMOGRAMA(2, "Hemograma Completo"),
        ERITROGRAMA(3, "Eritrograma"), LEUCOGRAMA(4, "Leucograma"), URINA(5, "Rotina de Urina");

        /**
         * codigo and descricao keep the two constructor arguments. The initial -1 and empty text
         * are always overwritten, since all six constants pass both values.
         */
        int codigo = -1;
        String descricao = "";
        TipoExame(int codigo, String descricao){
            this.codigo = codigo;
            this.descricao = descricao;
        }

        /**
         * The combo shows descricao, so the label text, not the constant name, is what the user
         * sees for each exam type.
         */
        @Override
        public String toString(){
            return descricao;
        }
    }
    /**
     * General fields take positions 0 to 22, one per entry in CAMPOS_GERAL, and every
     * exam-specific field below starts numbering after them. Each constructor call passes the
     * position first and the label text second. The comboDestino listener reads a field's
     * permitirValorTexto flag to decide whether the "..." button is shown.
     */
    public static final CampoResultado GERAL_COD_EMPRESA = new CampoResultado(0, "CodEmpresa", 8, CampoResultado.Tipo.TEXTO.codigo, true);
    public static final CampoResultado GERAL_IDENTIFICACAO_FUNCIONARIO = new CampoResultado(1, "Identificação Funcionário", 8, CampoResultado.Tipo.TEXTO.codigo, true);
    public static final CampoResultado GERAL_NOME_FUNCIONARIO = new CampoResultado(2, "Nome Funcionário", 60, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado GERAL_CODIGO_EXAME = new CampoResultado(3, "Código do Exame", 12, CampoResultado.Tipo.TEXTO.codigo, true, true);
    public static final CampoResultado GERAL_NOME_EXAME = new CampoResultado(4, "Nome do Exame", 80, CampoResultado.Tipo.TEXTO.codigo, false, true);
    public static final CampoResultado GERAL_DATA_RES_EXAME = new CampoResultado(5, "Data Res. Exame", 10, CampoResultado.Tipo.DATA.codigo, true);
    public static final CampoResultado GERAL_DATA_FICHA = new CampoResultado(6, "Data da Ficha", 10, CampoResultado.Tipo.DATA.codigo, true);
    public static final CampoResultado GERAL_MESES_PROXIMO_EXAME = new CampoResultado(7, "Meses do Próximo Exame", 2, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado GERAL_EXAME_ALTERADO = new CampoResultado(8, "Exame Alterado", 1, CampoResultado.Tipo.BOOLEAN.codigo, true);
    public static final CampoResultado GERAL_EM_ANALISE = new CampoResultado(9, "Em Análise", 1, CampoResultado.Tipo.BOOLEAN.codigo, true);
    public static final CampoResultado GERAL_OCUPACIONAL = new CampoResultado(10, "Ocupacional", 1, CampoResultado.Tipo.BOOLEAN.codigo, true);
    public static final CampoResultado GERAL_AGRAVAMENTO = new CampoResultado(11, "Agravamento", 1, CampoResultado.Tipo.BOOLEAN.codigo, true);
    public static final CampoResultado GERAL_REF_SEQ_NAOAPLICA = new CampoResultado(12, "Ref./Seq.", 1, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado GERAL_TIPO_EXAME = new CampoResultado(13, "Tipo de exame", 2, CampoResultado.Tipo.TEXTO.codigo, true);
    public static final CampoResultado GERAL_OBSERVACAO = new CampoResultado(14, "Observação", 70, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado GERAL_RESULTADO = new CampoResultado(15, "Resultado", 100, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado GERAL_COD_MEDICO = new CampoResultado(16, "Cód Médico", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado GERAL_COD_EXAMINADOR = new CampoResultado(17, "Cód Examinador", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado GERAL_PARECER_ASO = new CampoResultado(18, "Parecer Aso", 1, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado GERAL_COD_PRESTADOR = new CampoResultado(19, "Cód. Prestador", 4, CampoResultado.Tipo.NUMERO.codigo, true);
    public static final CampoResultado GERAL_LIVRE1 = new CampoResultado(20, "Livre", 0, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado GERAL_LIVRE2 = new CampoResultado(21, "Livre", 0, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado GERAL_LIVRE3 = new CampoResultado(22, "Livre", 0, CampoResultado.Tipo.TEXTO.codigo);

    /**
     * Array order is the order in which comboDestino lists the fields and in which the lookup
     * loops scan them. Its length, 23, is the base for all exam-specific positions, so it must
     * stay declared above them. Static fields initialize top to bottom, and reading length from a
     * still-null array would fail class initialization.
     */
    public static final CampoResultado[] CAMPOS_GERAL = {GERAL_COD_EMPRESA, GERAL_IDENTIFICACAO_FUNCIONARIO, GERAL_NOME_FUNCIONARIO,
                                                         GERAL_CODIGO_EXAME, GERAL_NOME_EXAME, GERAL_DATA_RES_EXAME,
                                                         GERAL_DATA_FICHA, GERAL_MESES_PROXIMO_EXAME, GERAL_EXAME_ALTERADO,
                                                         GERAL_EM_ANALISE, GERAL_OCUPACIONAL, GERAL_AGRAVAMENTO,
                                                         GERAL_REF_SEQ_NAOAPLICA, GERAL_TIPO_EXAME, GERAL_OBSERVACAO,
                                                         GERAL_RESULTADO, GERAL_COD_MEDICO, GERAL_COD_EXAMINADOR,
                                                         GERAL_PARECER_ASO, GERAL_COD_PRESTADOR, GERAL_LIVRE1,
                                                         GERAL_LIVRE2, GERAL_LIVRE3};

    /**
     * Audiometry positions run from CAMPOS_GERAL.length+0 to +36, that is 23 to 59. The other exam
     * blocks also start at 23, so one position number stands for a different field in each exam
     * type. Code that must tell exam types apart matches on the fields' toString text instead.
     */
    public static final CampoResultado AUDIOMETRIA_OUVIDO_DIREITO = new CampoResultado(CAMPOS_GERAL.length+0, "Ouvido Direito(OD)", 40, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado AUDIOMETRIA_OUVIDO_ESQUERDO = new CampoResultado(CAMPOS_GERAL.length+1, "Ouvido Esquerdo(OE)", 40, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD250_AEREA = new CampoResultado(CAMPOS_GERAL.length+2, "OD 250 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD500_AEREA = new CampoResultado(CAMPOS_GERAL.length+3, "OD 500 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD1000_AEREA = new CampoResultado(CAMPOS_GERAL.length+4, "OD 1000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD2000_AEREA = new CampoResultado(CAMPOS_GERAL.length+5, "OD 2000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD3000_AEREA = new CampoResultado(CAMPOS_GERAL.length+6, "OD 3000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD4000_AEREA = new CampoResultado(CAMPOS_GERAL.length+7, "OD 4000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD6000_AEREA = new CampoResultado(CAMPOS_GERAL.length+8, "OD 6000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD8000_AEREA = new CampoResultado(CAMPOS_GERAL.length+9, "OD 8000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD250_OSSEA = new CampoResultado(CAMPOS_GERAL.length+10, "OD 250 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD500_OSSEA = new CampoResultado(CAMPOS_GERAL.length+11, "OD 500 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD1000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+12, "OD 1000 - Via Ossea ", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD2000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+13, "OD 2000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD3000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+14, "OD 3000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD4000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+15, "OD 4000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD6000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+16, "OD 6000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OD8000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+17, "OD 8000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE250_AEREA = new CampoResultado(CAMPOS_GERAL.length+18, "OE 250 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE500_AEREA = new CampoResultado(CAMPOS_GERAL.length+19, "OE 500 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE1000_AEREA = new CampoResultado(CAMPOS_GERAL.length+20, "OE 1000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE2000_AEREA = new CampoResultado(CAMPOS_GERAL.length+21, "OE 2000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE3000_AEREA = new CampoResultado(CAMPOS_GERAL.length+22, "OE 3000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE4000_AEREA = new CampoResultado(CAMPOS_GERAL.length+23, "OE 4000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE6000_AEREA = new CampoResultado(CAMPOS_GERAL.length+24, "OE 6000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE8000_AEREA = new CampoResultado(CAMPOS_GERAL.length+25, "OE 8000 - Via Aerea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE250_OSSEA = new CampoResultado(CAMPOS_GERAL.length+26, "OE 250 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE500_OSSEA = new CampoResultado(CAMPOS_GERAL.length+27, "OE 500 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE1000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+28, "OE 1000 - Via Ossea ", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE2000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+29, "OE 2000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE3000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+30, "OE 3000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE4000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+31, "OE 4000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE6000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+32, "OE 6000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_OE8000_OSSEA = new CampoResultado(CAMPOS_GERAL.length+33, "OE 8000 - Via Ossea", 3, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado AUDIOMETRIA_REPOUSO_AUDITIVO = new CampoResultado(CAMPOS_GERAL.length+34, "Repouso Auditivo", 0, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado AUDIOMETRIA_OTOSCOPIA_OD = new CampoResultado(CAMPOS_GERAL.length+35, "Otoscopia(OD)", 0, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado AUDIOMETRIA_OTOSCOPIA_OE = new CampoResultado(CAMPOS_GERAL.length+36, "Otoscopia(OE)", 0, CampoResultado.Tipo.TEXTO.codigo);

    /**
     * Thirty-seven entries, the longest exam list, which is why TAM_MAX adds this length. The
     * right-ear fields come before the left-ear ones in comboDestino.
     */
    public static final CampoResultado[] CAMPOS_AUDIOMETRIA = {AUDIOMETRIA_OUVIDO_DIREITO, AUDIOMETRIA_OUVIDO_ESQUERDO,
                                                                AUDIOMETRIA_OD250_AEREA, AUDIOMETRIA_OD500_AEREA,
                                                                AUDIOMETRIA_OD1000_AEREA, AUDIOMETRIA_OD2000_AEREA,
                                                                AUDIOMETRIA_OD3000_AEREA, AUDIOMETRIA_OD4000_AEREA,
                                                                AUDIOMETRIA_OD6000_AEREA, AUDIOMETRIA_OD8000_AEREA,
                                                                AUDIOMETRIA_OD250_OSSEA, AUDIOMETRIA_OD500_OSSEA,
                                                                AUDIOMETRIA_OD1000_OSSEA, AUDIOMETRIA_OD2000_OSSEA,
                                                                AUDIOMETRIA_OD3000_OSSEA, AUDIOMETRIA_OD4000_OSSEA,
                                                                AUDIOMETRIA_OD6000_OSSEA, AUDIOMETRIA_OD8000_OSSEA,
                                                                AUDIOMETRIA_OE250_AEREA, AUDIOMETRIA_OE500_AEREA,
                                                                AUDIOMETRIA_OE1000_AEREA, AUDIOMETRIA_OE2000_AEREA,
                                                                AUDIOMETRIA_OE3000_AEREA, AUDIOMETRIA_OE4000_AEREA,
                                                                AUDIOMETRIA_OE6000_AEREA, AUDIOMETRIA_OE8000_AEREA,
                                                                AUDIOMETRIA_OE250_OSSEA, AUDIOMETRIA_OE500_OSSEA,
                                                                AUDIOMETRIA_OE1000_OSSEA, AUDIOMETRIA_OE2000_OSSEA,
                                                                AUDIOMETRIA_OE3000_OSSEA, AUDIOMETRIA_OE4000_OSSEA,
                                                                AUDIOMETRIA_OE6000_OSSEA, AUDIOMETRIA_OE8000_OSSEA,
                                                                AUDIOMETRIA_REPOUSO_AUDITIVO, AUDIOMETRIA_OTOSCOPIA_OD,
                                                                AUDIOMETRIA_OTOSCOPIA_OE};

    /**
     * Hemogram positions run from 23 to 42, overlapping the positions used by audiometry and the
     * other exam lists.
     */
    public static final CampoResultado HEMOGRAMA_HEMACIAS = new CampoResultado(CAMPOS_GERAL.length+0, "Hemacias", 6, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_HEMOGLOBINA = new CampoResultado(CAMPOS_GERAL.length+1, "Hemoglobina", 4, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_HEMATOCRITO = new CampoResultado(CAMPOS_GERAL.length+2, "Hematocrito", 4, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_VCM = new CampoResultado(CAMPOS_GERAL.length+3, "vcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_HCM = new CampoResultado(CAMPOS_GERAL.length+4, "hcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_CHCM = new CampoResultado(CAMPOS_GERAL.length+5, "chcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_ALT_MORFO_TINTORIAIS1 = new CampoResultado(CAMPOS_GERAL.length+6, "Alt.Morfo Tintoriais", 70, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado HEMOGRAMA_LEUCOCITOS_TOTAIS = new CampoResultado(CAMPOS_GERAL.length+7, "Lucócitos Totais", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_NEUTROFILOS = new CampoResultado(CAMPOS_GERAL.length+8, "Neutrófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_METAMIELOCITOS = new CampoResultado(CAMPOS_GERAL.length+9, "Metantelócitos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_BASTONETES = new CampoResultado(CAMPOS_GERAL.length+10, "Bastonetes", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_SEGMENTADOS = new CampoResultado(CAMPOS_GERAL.length+11, "Segmentados", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_EOSINOFILOS = new CampoResultado(CAMPOS_GERAL.length+12, "Eosinófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_BASOFILOS = new CampoResultado(CAMPOS_GERAL.length+13, "Basófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_LINFOCITOS_TIPICOS = new CampoResultado(CAMPOS_GERAL.length+14, "Linfócitos Típicos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_LINFOCITOS_ATIPICOS = new CampoResultado(CAMPOS_GERAL.length+15, "Linfócitos Atípicos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_MONOCITOS = new CampoResultado(CAMPOS_GERAL.length+16, "Monócitos", 5, CampoResultado.Tipo.NUMERO.codigo);
    /**
     * This entry and two others in the same list share one label text. The lookup in
     * getListaRelacionamentoCampos stops at the first match, so a saved reference whose text
     * equals theirs resolves to the first of them.
     */
    public static final CampoResultado HEMOGRAMA_ALT_MORFO_TINTORIAIS2 = new CampoResultado(CAMPOS_GERAL.length+17, "Alt.Morfo Tintoriais", 70, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado HEMOGRAMA_PLAQUETAS = new CampoResultado(CAMPOS_GERAL.length+18, "Plaquetas", 6, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado HEMOGRAMA_ALT_MORFO_TINTORIAIS3 = new CampoResultado(CAMPOS_GERAL.length+19, "Alt.Morfo Tintoriais", 70, CampoResultado.Tipo.TEXTO.codigo);

    public static final CampoResultado[] CAMPOS_HEMOGRAMA = { HEMOGRAMA_HEMACIAS, HEMOGRAMA_HEMOGLOBINA,
                                                               HEMOGRAMA_HEMATOCRITO, HEMOGRAMA_VCM,
                                                               HEMOGRAMA_HCM, HEMOGRAMA_CHCM,
                                                               HEMOGRAMA_ALT_MORFO_TINTORIAIS1, HEMOGRAMA_LEUCOCITOS_TOTAIS,
                                                               HEMOGRAMA_NEUTROFILOS, HEMOGRAMA_METAMIELOCITOS,
                                                               HEMOGRAMA_BASTONETES, HEMOGRAMA_SEGMENTADOS,
                                                               HEMOGRAMA_EOSINOFILOS, HEMOGRAMA_BASOFILOS,
                                                               HEMOGRAMA_LINFOCITOS_TIPICOS, HEMOGRAMA_LINFOCITOS_ATIPICOS,
                                                               HEMOGRAMA_MONOCITOS, HEMOGRAMA_ALT_MORFO_TINTORIAIS2,
                                                               HEMOGRAMA_PLAQUETAS, HEMOGRAMA_ALT_MORFO_TINTORIAIS3};

    /**
     * These seven repeat label texts from the start of the hemogram list.
     * getListaRelacionamentoCampos tries the hemogram list before this one. A shared name
     * therefore resolves here only when an earlier entry of the same XML already fixed the type as
     * ERITROGRAMA.
     */
    public static final CampoResultado ERITROGRAMA_HEMACIAS = new CampoResultado(CAMPOS_GERAL.length+0, "Hemacias", 6, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_HEMOGLOBINA = new CampoResultado(CAMPOS_GERAL.length+1, "Hemoglobina", 4, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_HEMATOCRITO = new CampoResultado(CAMPOS_GERAL.length+2, "Hematocrito", 4, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_VCM = new CampoResultado(CAMPOS_GERAL.length+3, "vcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_HCM = new CampoResultado(CAMPOS_GERAL.length+4, "hcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_CHCM = new CampoResultado(CAMPOS_GERAL.length+5, "chcm", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado ERITROGRAMA_ALT_MORFO_TINTORIAIS = new CampoResultado(CAMPOS_GERAL.length+6, "Alt.Morfo Tintoriais", 70, CampoResultado.Tipo.TEXTO.codigo);

    public static final CampoResultado[] CAMPOS_ERITROGRAMA = { ERITROGRAMA_HEMACIAS, ERITROGRAMA_HEMOGLOBINA,
                                                               ERITROGRAMA_HEMATOCRITO, ERITROGRAMA_VCM,
                                                               ERITROGRAMA_HCM, ERITROGRAMA_CHCM,
                                                               ERITROGRAMA_ALT_MORFO_TINTORIAIS};

    /**
     * Positions 23 to 33. These share label texts with the hemogram leukocyte entries, and the XML
     * reader resolves a shared name to the hemogram list unless an earlier entry set LEUCOGRAMA.
     */
    public static final CampoResultado LEUCOGRAMA_LEUCOCITOS_TOTAIS = new CampoResultado(CAMPOS_GERAL.length+0, "Lucócitos Totais", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_NEUTROFILOS = new CampoResultado(CAMPOS_GERAL.length+1, "Neutrófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_METAMIELOCITOS = new CampoResultado(CAMPOS_GERAL.length+2, "Metantelócitos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_BASTONETES = new CampoResultado(CAMPOS_GERAL.length+3, "Bastonetes", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_SEGMENTADOS = new CampoResultado(CAMPOS_GERAL.length+4, "Segmentados", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_EOSINOFILOS = new CampoResultado(CAMPOS_GERAL.length+5, "Eosinófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_BASOFILOS = new CampoResultado(CAMPOS_GERAL.length+6, "Basófilos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_LINFOCITOS_TIPICOS = new CampoResultado(CAMPOS_GERAL.length+7, "Linfócitos Típicos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_LINFOCITOS_ATIPICOS = new CampoResultado(CAMPOS_GERAL.length+8, "Linfócitos Atípicos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_MONOCITOS = new CampoResultado(CAMPOS_GERAL.length+9, "Monócitos", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado LEUCOGRAMA_ALT_MORFO_TINTORIAIS = new CampoResultado(CAMPOS_GERAL.length+10, "Alt.Morfo Tintoriais", 70, CampoResultado.Tipo.TEXTO.codigo);

    public static final CampoResultado[] CAMPOS_LEUCOGRAMA = { LEUCOGRAMA_LEUCOCITOS_TOTAIS, LEUCOGRAMA_NEUTROFILOS,
                                                               LEUCOGRAMA_METAMIELOCITOS, LEUCOGRAMA_BASTONETES,
                                                               LEUCOGRAMA_SEGMENTADOS, LEUCOGRAMA_EOSINOFILOS,
                                                               LEUCOGRAMA_BASOFILOS, LEUCOGRAMA_LINFOCITOS_TIPICOS,
                                                               LEUCOGRAMA_LINFOCITOS_ATIPICOS, LEUCOGRAMA_MONOCITOS,
                                                               LEUCOGRAMA_ALT_MORFO_TINTORIAIS};

    /**
     * Urinalysis positions run from 23 to 47. The label "Hemoglobina" also occurs in the hemogram
     * list, which the XML reader checks first.
     */
    public static final CampoResultado URINA_VOLUME = new CampoResultado(CAMPOS_GERAL.length+0, "Volume", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado URINA_COR = new CampoResultado(CAMPOS_GERAL.length+1, "Cor", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_ASPECTO = new CampoResultado(CAMPOS_GERAL.length+2, "Aspecto", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_PH = new CampoResultado(CAMPOS_GERAL.length+3, "PH", 5, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado URINA_DENSIDADE = new CampoResultado(CAMPOS_GERAL.length+4, "Densidade", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado URINA_REACAO = new CampoResultado(CAMPOS_GERAL.length+5, "Reação", 1, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado URINA_DESC_REACAO = new CampoResultado(CAMPOS_GERAL.length+6, "Desc. Da Reação", 41, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_PROTEINA = new CampoResultado(CAMPOS_GERAL.length+7, "Proteina", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_GLICOSE = new CampoResultado(CAMPOS_GERAL.length+8, "Glicose", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_C_CETONICOS = new CampoResultado(CAMPOS_GERAL.length+9, "C.Cetônicos", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_HEMOGLOBINA = new CampoResultado(CAMPOS_GERAL.length+10, "Hemoglobina", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_BILIRRUBINA = new CampoResultado(CAMPOS_GERAL.length+11, "Bilirrubina", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_UROBILINOGENIO = new CampoResultado(CAMPOS_GERAL.length+12, "Urobilinogenio", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_LEUCOCITOS = new CampoResultado(CAMPOS_GERAL.length+13, "Leucócitos", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_HEMACIAS = new CampoResultado(CAMPOS_GERAL.length+14, "Hemácias", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_CELULAS = new CampoResultado(CAMPOS_GERAL.length+15, "Células", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_FILA_MUCO = new CampoResultado(CAMPOS_GERAL.length+16, "Fila de Muco", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_CILINDROS = new CampoResultado(CAMPOS_GERAL.length+17, "Cilindros", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_BACTERIAS = new CampoResultado(CAMPOS_GERAL.length+18, "Bacterias", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_CRISTAIS = new CampoResultado(CAMPOS_GERAL.length+19, "Cristais", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_LEVEDURAS = new CampoResultado(CAMPOS_GERAL.length+20, "Leveduras", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_DISMORF_ERITROCITARIO = new CampoResultado(CAMPOS_GERAL.length+21, "Dismof.Eritrocitario", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_FLORA_BACTERIANA = new CampoResultado(CAMPOS_GERAL.length+22, "Flora bacteriana", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_PROTOZOARIOS = new CampoResultado(CAMPOS_GERAL.length+23, "Protozoarios", 20, CampoResultado.Tipo.TEXTO.codigo);
    public static final CampoResultado URINA_OUTROS = new CampoResultado(CAMPOS_GERAL.length+24, "Outros", 70, CampoResultado.Tipo.TEXTO.codigo);


    public static final CampoResultado[] CAMPOS_URINA = {URINA_VOLUME, URINA_COR, URINA_ASPECTO, URINA_PH,
                                                         URINA_DENSIDADE, URINA_REACAO, URINA_DESC_REACAO,
                                                         URINA_PROTEINA, URINA_GLICOSE, URINA_C_CETONICOS,
                                                         URINA_HEMOGLOBINA, URINA_BILIRRUBINA, URINA_UROBILINOGENIO,
                                                         URINA_LEUCOCITOS, URINA_HEMACIAS, URINA_CELULAS,
                                                         URINA_FILA_MUCO, URINA_CILINDROS, URINA_BACTERIAS,
                                                         URINA_CRISTAIS, URINA_LEVEDURAS, URINA_DISMORF_ERITROCITARIO,
                                                         URINA_FLORA_BACTERIANA, URINA_PROTOZOARIOS, URINA_OUTROS};

    public static final CampoResultado PNEUMOLOGIA_CVF_MEDIDO = new CampoResultado(CAMPOS_GERAL.length+0, "CVF - Medido", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_CVF_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+1, "CVF - Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_CVF_PERC_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+2, "CVF - % do Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_CVF_POS_BD = new CampoResultado(CAMPOS_GERAL.length+3, "CVF - pós BD", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_CVF_PERC_MELHORIA = new CampoResultado(CAMPOS_GERAL.length+4, "CVF - % de Melhoria", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_MEDIDO = new CampoResultado(CAMPOS_GERAL.length+5, "VEF1 - Medido", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+6, "VEF1 - Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_PERC_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+7, "VEF1 - % do Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_POS_BD = new CampoResultado(CAMPOS_GERAL.length+8, "VEF1 - pós BD", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_PERC_MELHORIA = new CampoResultado(CAMPOS_GERAL.length+9, "VEF1 - % de Melhoria", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_PFE_MEDIDO = new CampoResultado(CAMPOS_GERAL.length+10, "PFE - Medido", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_PFE_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+11, "PFE - Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_PFE_PERC_PREVISTO = new CampoResultado(CAMPOS_GERAL.length+12, "PFE - % do Previsto", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_PFE_POS_BD = new CampoResultado(CAMPOS_GERAL.length+13, "PFE - pós BD", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_PFE_PERC_MELHORIA = new CampoResultado(CAMPOS_GERAL.length+14, "PFE - % de Melhoria", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_CVF_MEDIDO = new CampoResultado(CAMPOS_GERAL.length+15, "VEF1/CVF - Medido", 20, CampoResultado.Tipo.NUMERO.codigo);
    public static final CampoResultado PNEUMOLOGIA_VEF1_CVF_POS_BD = new CampoResultado(CAMPOS_GERAL.length+16, "VEF1/CVF - pós BD", 20, CampoResultado.Tipo.NUMERO.codigo);

    public static final CampoResultado[] CAMPOS_PNEUMOLOGIA  = {PNEUMOLOGIA_CVF_MEDIDO, PNEUMOLOGIA_CVF_PREVISTO,
                                                                PNEUMOLOGIA_CVF_PERC_PREVISTO, PNEUMOLOGIA_CVF_POS_BD,
                                                                PNEUMOLOGIA_CVF_PERC_MELHORIA, PNEUMOLOGIA_VEF1_MEDIDO,
                                                                PNEUMOLOGIA_VEF1_PREVISTO, PNEUMOLOGIA_VEF1_PERC_PREVISTO,
                                                                PNEUMOLOGIA_VEF1_POS_BD, PNEUMOLOGIA_VEF1_PERC_MELHORIA,
                                                                PNEUMOLOGIA_PFE_MEDIDO, PNEUMOLOGIA_PFE_PREVISTO,
                                                                PNEUMOLOGIA_PFE_PERC_PREVISTO, PNEUMOLOGIA_PFE_POS_BD,
                                                                PNEUMOLOGIA_PFE_PERC_MELHORIA, PNEUMOLOGIA_VEF1_CVF_MEDIDO,
                                                                PNEUMOLOGIA_VEF1_CVF_POS_BD};

    /**
     * Name of the outer tag that getXml writes. The XML readers return nothing for text whose
     * content under this tag is empty.
     */
    public static final String EXPORTAR_SOC = "exportar";
    /**
     * 23 general plus 37 audiometry fields gives 60, one past the highest position defined in this
     * class, which is 59.
     */
    public static int TAM_MAX = CAMPOS_GERAL.length+CAMPOS_AUDIOMETRIA.length;

    /**
     * Column indexes into modelo. Column 0 holds the origin text and column 1 holds the
     * CampoResultado object, which bloqueiaExame casts back.
     */
    private final int COLUNA_ORIGEM = 0;
    private final int COLUNA_SOC = 1;

    /**
     * Lists the exam types. bloqueiaExame rebuilds its items, and selecting a type refills
     * comboDestino.
     */
    private JComboBox comboExame = ComponenteFactory.novoJComboBox(new Dimension(70, 20));
    private JLabel labelExame  = ComponenteFactory.novoJLabel("Exame", 'E', null, comboExame);

    private JComboBox comboOrigem = ComponenteFactory.novoJComboBox(new Dimension(70, 20));
    /**
     * Holds CampoResultado objects rather than strings, so adicionar can store the selected object
     * straight into the table's SOC column.
     */
    private JComboBox comboDestino = ComponenteFactory.novoJComboBox(new Dimension(90, 20));
    private JLabel labelOrigem  = ComponenteFactory.novoJLabel("Campos", 'a', null, comboOrigem);
    /**
     * The OK button commits the current pair to the table. The "..." button asks for a literal
     * origin value and stays hidden unless the chosen SOC field allows one.
     */
    private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40, 20));
    private JButton buttonOutroCampo = ComponenteFactory.novoJButton("...", '\0', this, null, new Dimension(40, 20));
    /**
     * Only the header labels are set here. Rows arrive through addLine in setXml and adicionar and
     * leave through removeLine in the Delete handler.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Origem", "Campo SOC"});
    private JTable table = new JTable(modelo);
    private JScrollPane scroll = new JScrollPane(table);

    /**
     * Row loaded by Space for editing, or -1 when OK should add a new row. The Delete handler
     * keeps it pointing at the same row when an earlier row is removed.
     */
    private int editandoLinha = -1;
    /**
     * Literal typed through the "..." button. A new selection in the exam combo or the SOC field
     * combo clears it, and so does a finished adicionar, so it applies only to the next OK with an
     * unchanged SOC field.
     */
    private String valorOutroCampo = "";

    /**
     * Picks the constructor by the runtime type of pai. A Dialog goes to the Dialog constructor
     * and anything else is cast to Frame, so null reaches the Frame constructor and any other type
     * throws ClassCastException.
     */
    public static ConfiguradorExportacaoSoc novaInstancia(Object pai) {
        if (pai instanceof Dialog) {
            return new ConfiguradorExportacaoSoc((Dialog) pai, "Resultado - Sistema SOC");
        } else {
            return new ConfiguradorExportacaoSoc((Frame) pai, "Resultado - Sistema SOC");
        }
    }
    /**
     * Both constructors pass the owner and title to the base dialog and then build the same
     * screen.
     */
    public ConfiguradorExportacaoSoc(Dialog pai, String titulo){
        super(pai, titulo);
        montaTela();
    }
    public ConfiguradorExportacaoSoc(Frame pai, String titulo){
        super(pai, titulo);
        montaTela();
    }
    /**
     * Replaces the origin choices. Null leaves the current items in place, and an empty array
     * leaves the combo empty. Existing table rows are not checked against the new list.
     */
    public void setCampos(String[] campos){
        if(campos != null){
            comboOrigem.removeAllItems();
            for(String s: campos){
                comboOrigem.addItem(s);
            }
        }
    }
    /**
     * Builds a fixed-size modal dialog, wires the combo and key listeners and lays out the grid.
     * It ends with bloqueiaExame so the exam combo matches the still-empty table.
     */
    private void montaTela(){
        setSize(new Dimension(400, 400));
        setResizable(false);
        setModal(true);

        // Items go in before the listener below is attached, so filling the combo fires nothing
        // that would refill comboDestino.
        comboExame.addItem(TipoExame.GERAL);
        comboExame.addItem(TipoExame.AUDIOMETRIA);
        comboExame.addItem(TipoExame.HEMOGRAMA);
        comboExame.addItem(TipoExame.ERITROGRAMA);
        comboExame.addItem(TipoExame.LEUCOGRAMA);
        comboExame.addItem(TipoExame.URINA);
        // Each newly selected exam type clears any pending literal and fills comboDestino with
        // that type's fields. Deselect events are ignored.
        comboExame.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    valorOutroCampo = "";
                    comboDestino.removeAllItems();
                    if(comboExame.getSelectedItem() == TipoExame.GERAL){
                        for(int i=0;i<CAMPOS_GERAL.length;i++){
                            comboDestino.addItem(CAMPOS_GERAL[i]);
                        }
                    } else if(comboExame.getSelectedItem() == TipoExame.AUDIOMETRIA){
                        for(int i=0;i<CAMPOS_AUDIOMETRIA.length;i++){
                            comboDestino.addItem(CAMPOS_AUDIOMETRIA[i]);
                        }
                    } else if(comboExame.getSelectedItem() == TipoExame.HEMOGRAMA){
                        for(int i=0;i<CAMPOS_HEMOGRAMA.length;i++){
                            comboDestino.addItem(CAMPOS_HEMOGRAMA[i]);
                        }
                    } else if(comboExame.getSelectedItem() == TipoExame.ERITROGRAMA){
                        for(int i=0;i<CAMPOS_ERITROGRAMA.length;i++){
                            comboDestino.addItem(CAMPOS_ERITROGRAMA[i]);
                        }
                    } else if(comboExame.getSelectedItem() == TipoExame.LEUCOGRAMA){
                        for(int i=0;i<CAMPOS_LEUCOGRAMA.length;i++){
                            comboDestino.addItem(CAMPOS_LEUCOGRAMA[i]);
                        }
                    } else if(comboExame.getSelectedItem() == TipoExame.URINA){
                        for(int i=0;i<CAMPOS_URINA.length;i++){
                            comboDestino.addItem(CAMPOS_URINA[i]);
                        }
                    }
                }
            }
        });
        // Clears the exam selection. The listener above ignores the resulting deselect event, so
        // comboDestino is not refilled here.
        comboExame.setSelectedIndex(-1);

        // Choosing a SOC field drops any pending literal, so a literal never carries over to
        // another field. The "..." button is then shown or hidden by that field's
        // permitirValorTexto flag.
        comboDestino.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    valorOutroCampo = "";
                    // The index and instanceof checks skip the case of no selection. When the
                    // selection is cleared, the button keeps its last visibility.
                    if(comboDestino.getSelectedIndex() > -1 && comboDestino.getSelectedItem() instanceof CampoResultado){
                        CampoResultado c = (CampoResultado)comboDestino.getSelectedItem();
                        buttonOutroCampo.setVisible(c.permitirValorTexto);
                    }
                }
            }
        });

        // Repeats the clear now that the second listener is attached. With no exam selected, it
        // changes nothing.
        comboExame.setSelectedIndex(-1);

        // Layout rows: 0 is the exam label, 1 the exam combo and 2 the fields label. Row 3 holds
        // the origin combo, the SOC field combo, "..." and OK side by side. Row 4 is the table,
        // which alone takes the extra height through weighty 1.
        JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 4;
        panel.add(labelExame, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        comboExame.setMinimumSize(new Dimension(70, 20));
        panel.add(comboExame, c);
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridwidth = 4;
        panel.add(labelOrigem, c);
        c.gridx = 0;
        c.gridy++;
        // Row 3 puts one control per column. The two combos stretch with weightx 1, while the
        // buttons keep their size with fill NONE and weightx 0.
        c.gridwidth = 1;
        comboOrigem.setMinimumSize(new Dimension(70, 20));
        panel.add(comboOrigem, c);
        c.gridx = 1;
        comboDestino.setMinimumSize(new Dimension(90, 20));
        panel.add(comboDestino, c);
        c.gridx = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        buttonOutroCampo.setMinimumSize(new Dimension(20, 20));
        buttonOutroCampo.setMaximumSize(new Dimension(20, 20));
        panel.add(buttonOutroCampo, c);
        c.gridx = 3;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        buttonOKCampo.setMinimumSize(new Dimension(40, 20));
        buttonOKCampo.setMaximumSize(new Dimension(40, 20));
        panel.add(buttonOKCampo, c);
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(scroll, c);

        // Hidden at start because no SOC field is selected yet. Only the comboDestino listener
        // shows it again.
        buttonOutroCampo.setVisible(false);
        // Keyboard editing on the table. Delete removes the selected row after a yes answer, Space
        // loads it into the combos, and any key then runs bloqueiaExame.
        table.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_DELETE
                   && table.getSelectedRow() > -1 && Funcoes.mensagem(ConfiguradorExportacaoSoc.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
                    int linha = table.getSelectedRow();
                    modelo.removeLine(linha);
                    // Keeps editandoLinha on the same logical row. Deleting the edited row cancels
                    // the edit, and deleting an earlier row shifts it up: editing row 3 and
                    // deleting row 1 leaves editandoLinha at 2. Deleting a later row needs no
                    // change.
                    if(linha == editandoLinha){
                        editandoLinha = -1;
                    } else if(linha < editandoLinha){
                        editandoLinha--;
                    }
                } else if(e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1){
                    editandoLinha = table.getSelectedRow();
                    // Rows whose origin contains a double quote hold a literal added through the
                    // "..." button. They are not loaded for editing, and the edit index is reset.
                    if(modelo.getValueAt(editandoLinha, 0).toString().indexOf("\"") > -1){
                        editandoLinha = -1;
                        return;
                    }
                    // If the combo is not editable, Swing ignores setSelectedItem for a value not
                    // in its list. An origin no longer offered by setCampos then leaves the
                    // previous origin selected.
                    comboOrigem.setSelectedItem(modelo.getValueAt(editandoLinha, 0).toString());
                    String valorSoc = modelo.getValueAt(editandoLinha, 1).toString();
                    // Finds the SOC field by case-insensitive toString match, but only among the
                    // items of the currently selected exam type. With no match, the SOC selection
                    // stays as it was.
                    for(int i=0;i<comboDestino.getItemCount();i++){
                        if(comboDestino.getItemAt(i).toString().equalsIgnoreCase(valorSoc)){
                            comboDestino.setSelectedIndex(i);
                            break;
                        }
                    }
                    ScreenUtil.requisitarFoco(comboOrigem);
                }
                // Runs after every key, not only Delete and Space, so the exam combo is refreshed
                // whenever a key is pressed in the table.
                bloqueiaExame();
            }
        });
        // Asks for focus on the origin combo so typing starts there when the dialog opens.
        ScreenUtil.requisitarFoco(comboOrigem);

        bloqueiaExame();
    }
    /**
     * Reads saved XML into CampoResultado objects, each carrying the origin text, the matched
     * field's position and its descricao. The soc text of each campo entry is looked up first
     * among the general fields, then in the exam lists in the order audiometry, hemogram,
     * eritrogram, leukogram, urine. Entries whose text matches nothing are dropped. The result is
     * sorted by origin. It is empty when xml is null or has no content under the exportar tag.
     */
    public static List<CampoResultado> getListaRelacionamentoCampos(String xml){
        List<CampoResultado> lista = new ArrayList<CampoResultado>();
        if(xml != null && !Funcoes.textoVazio(StringUtil.getValor(xml, EXPORTAR_SOC))){
            String[] campos = StringUtil.getValores(xml, "campo");
            // aux records the exam type of the first exam-specific match and persists across
            // entries. Once it is set, only the general list and that one exam list are searched,
            // so a single XML resolves to at most one exam type.
            TipoExame aux = null;
            for(String s: campos){
                String origem = StringUtil.getValor(s, "origem");
                String soc = StringUtil.getValor(s, "soc");
                CampoResultado campo = null;
                // The general list is always searched. If an exam list searched afterwards also
                // matches, its field replaces the general one.
                for(int i=0;i<CAMPOS_GERAL.length;i++){
                    if(CAMPOS_GERAL[i].toString().equalsIgnoreCase(soc)){
                        campo = CAMPOS_GERAL[i];
                        break;
                    }
                }
                for(int i=0;i<CAMPOS_AUDIOMETRIA.length && (aux == null || aux == TipoExame.AUDIOMETRIA);i++){
                    if(CAMPOS_AUDIOMETRIA[i].toString().equalsIgnoreCase(soc)){
                        aux = TipoExame.AUDIOMETRIA;
                        campo = CAMPOS_AUDIOMETRIA[i];
                        break;
                    }
                }
                for(int i=0;i<CAMPOS_HEMOGRAMA.length && (aux == null || aux == TipoExame.HEMOGRAMA);i++){
                    if(CAMPOS_HEMOGRAMA[i].toString().equalsIgnoreCase(soc)){
                        aux = TipoExame.HEMOGRAMA;
                        campo = CAMPOS_HEMOGRAMA[i];
                        break;
                    }
                }
                for(int i=0;i<CAMPOS_ERITROGRAMA.length && (aux == null || aux == TipoExame.ERITROGRAMA);i++){
                    if(CAMPOS_ERITROGRAMA[i].toString().equalsIgnoreCase(soc)){
                        aux = TipoExame.ERITROGRAMA;
                        campo = CAMPOS_ERITROGRAMA[i];
                        break;
                    }
                }
                for(int i=0;i<CAMPOS_LEUCOGRAMA.length && (aux == null || aux == TipoExame.LEUCOGRAMA);i++){
                    if(CAMPOS_LEUCOGRAMA[i].toString().equalsIgnoreCase(soc)){
                        aux = TipoExame.LEUCOGRAMA;
                        campo = CAMPOS_LEUCOGRAMA[i];
                        break;
                    }
                }
                for(int i=0;i<CAMPOS_URINA.length && (aux == null || aux == TipoExame.URINA);i++){
                    if(CAMPOS_URINA[i].toString().equalsIgnoreCase(soc)){
                        aux = TipoExame.URINA;
                        campo = CAMPOS_URINA[i];
                        break;
                    }
                }
                // Only matched entries are kept. A new object carries the origin from the XML
                // instead of the shared constant being given one.
                if(campo != null){
                    CampoResultado campoTmp = new CampoResultado(origem, campo.posicao, campo.descricao);
                    lista.add(campoTmp);
                }
            }            
        }
        // Sorts by String.compareTo on origem, which is case-sensitive and puts uppercase before
        // lowercase, so "Zinco" comes before "acido".
        Collections.sort(lista, new Comparator(){

            public int compare(Object o1, Object o2) {
                String ori1 = ((CampoResultado)o1).origem;
                return ori1.compareTo(((CampoResultado)o2).origem);
            }
        });
        return lista;
    }

    /**
     * Uses the same lookup as getListaRelacionamentoCampos, but keys each entry by its origin
     * trimmed and lowercased. Callers can then match names regardless of case or surrounding
     * spaces.
     */
    public static Hashtable<String, CampoResultado> getRelacionamentoCampos(String xml){
        Hashtable<String, CampoResultado> hash = new Hashtable<String, CampoResultado>();
        List<CampoResultado> lista = getListaRelacionamentoCampos(xml);
        for(CampoResultado c: lista){
            // Equal keys overwrite in list order, so the entry that sorts last wins. With origins
            // " peso" and "Peso", both keys are "peso". " peso" sorts first because a space is
            // below 'P', so the "Peso" entry is kept.
            hash.put(c.origem.trim().toLowerCase(), c);
        }
        return hash;
    }
    /**
     * Writes one campo element per table row, in table order, using StringUtil.getTag and wrapping
     * everything in the exportar tag. Each element holds the origin text, with quotes kept for
     * literals, and the SOC field's toString text. The readers match soc by that same text, so
     * changing a field's label text makes entries saved under the old text drop out on reading.
     */
    public String getXml() {
        StringBuilder buf = new StringBuilder();
        for(int i=0;i<modelo.getRowCount();i++){
            buf.append("<campo>");
            buf.append(StringUtil.getTag("origem", modelo.getValueAt(i, COLUNA_ORIGEM).toString()));
            buf.append(StringUtil.getTag("soc", modelo.getValueAt(i, COLUNA_SOC).toString()));
            buf.append("</campo>");            
        }
        return StringUtil.getTag(EXPORTAR_SOC, buf.toString());
    }

    /**
     * Replaces the whole table with the rows read from xml, sorted by origin. Entries whose SOC
     * text matches no known field disappear, so a later getXml writes fewer entries. A null xml
     * keeps the current rows.
     */
    public void setXml(String xml) {
        if(xml != null){
            List<CampoResultado> campos = getListaRelacionamentoCampos(xml);
            modelo.clear();
            for(CampoResultado campo: campos){
                modelo.addLine(new Object[]{campo.origem, campo});
            }
        }
        // Runs even for null xml, so the exam combo always agrees with the table's contents.
        bloqueiaExame();
    }
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == buttonOKCampo){
            adicionar();
        } else if(e.getSource() == buttonOutroCampo){
            // showInputDialog returns null on Cancel, which keeps the previous literal. Any other
            // answer becomes the pending literal for the next OK.
            String valor = JOptionPane.showInputDialog("Informe o valor a ser utilizado");
            if(valor != null && !valorOutroCampo.equals(valor)){
                valorOutroCampo = valor;
            }
        } else {
            // Every source other than the two buttons goes to the superclass handler.
            super.actionPerformed(e);
        }
    }
    /**
     * Needs a selection in both combos. getSelectedItem().toString() fails when comboOrigem has
     * none; with no SOC field selected nothing is done.
     */
    private void adicionar(){
        if(comboDestino.getSelectedItem() == null){
            return;
        }
        // Edit mode overwrites both columns of the loaded row from the combos and ignores any
        // pending literal, then returns to add mode.
        if(editandoLinha > -1){
            modelo.setValueAt(comboOrigem.getSelectedItem().toString(), editandoLinha, COLUNA_ORIGEM);
            modelo.setValueAt(comboDestino.getSelectedItem(), editandoLinha, COLUNA_SOC);
            editandoLinha = -1;
        } else {
            // A pending literal becomes the origin wrapped in double quotes, so typed ABC is
            // stored as "ABC". Otherwise the selected origin name is used. The Space handler
            // checks for these quotes to refuse editing such rows.
            String valorPesquisa = !Funcoes.textoVazio(valorOutroCampo)?"\"" + valorOutroCampo+"\"":comboOrigem.getSelectedItem().toString();
            // If localizar finds a row with that origin, only its SOC field is replaced, so each
            // origin keeps a single SOC field. A negative result appends a new row.
            int pos = modelo.localizar(COLUNA_ORIGEM, valorPesquisa);
            if(pos < 0){
                modelo.addLine(new Object[]{valorPesquisa, comboDestino.getSelectedItem()});
            } else {
                modelo.setValueAt(comboDestino.getSelectedItem(), pos, COLUNA_SOC);
            }
        }
        // bloqueiaExame runs first so that a newly added exam field restricts the exam combo. The
        // literal is then cleared and the SOC selection emptied so the next pair starts fresh,
        // with focus back on the origin combo.
        bloqueiaExame();
        valorOutroCampo = "";
        comboDestino.setSelectedIndex(-1);
        ScreenUtil.requisitarFoco(comboOrigem);
    }
    /**
     * Keeps the exam combo consistent with the table. With rows present, it looks for the first
     * row whose SOC field position is not a general position. If every row is general, the combo
     * is left as is. If one is found, the combo is rebuilt with GERAL plus each exam type whose
     * list holds a field with the same toString text, and that type is selected, which fires the
     * comboExame listener and refills comboDestino.
     */
    private void bloqueiaExame(){
        if(modelo.getRowCount() > 0){
            CampoResultado aux = null;
            for(int i=0;i<modelo.getRowCount();i++){
                aux = (CampoResultado)modelo.getValueAt(i, COLUNA_SOC);
                for(int j=0;j<CAMPOS_GERAL.length;j++){
                    // Positions are compared with equals because posicao is an object. Rows read
                    // from XML hold new CampoResultado objects that keep the constant's position.
                    if(aux.posicao.equals(CAMPOS_GERAL[j].posicao)){
                        aux = null;
                        break;
                    }
                }
                if(aux != null){
                    break;
                }
            }

            // aux now holds the first exam-specific row's field, or null when all rows are
            // general.
            if(aux != null){
                comboExame.removeAllItems();
                comboExame.addItem(TipoExame.GERAL);
                // Each exam list is checked on its own, so a text present in two lists adds both
                // types and leaves the later one selected.
                for(int i=0;i<CAMPOS_AUDIOMETRIA.length;i++){
                    if(CAMPOS_AUDIOMETRIA[i].toString().equalsIgnoreCase(aux.toString())){
                        comboExame.addItem(TipoExame.AUDIOMETRIA);
                        comboExame.setSelectedItem(TipoExame.AUDIOMETRIA);
                    }
                }
                for(int i=0;i<CAMPOS_HEMOGRAMA.length;i++){
                    if(CAMPOS_HEMOGRAMA[i].toString().equalsIgnoreCase(aux.toString())){
                        comboExame.addItem(TipoExame.HEMOGRAMA);
                        comboExame.setSelectedItem(TipoExame.HEMOGRAMA);
                    }
                }
                for(int i=0;i<CAMPOS_ERITROGRAMA.length;i++){
                    if(CAMPOS_ERITROGRAMA[i].toString().equalsIgnoreCase(aux.toString())){
                        comboExame.addItem(TipoExame.ERITROGRAMA);
                        comboExame.setSelectedItem(TipoExame.ERITROGRAMA);
                    }
                }
                for(int i=0;i<CAMPOS_LEUCOGRAMA.length;i++){
                    if(CAMPOS_LEUCOGRAMA[i].toString().equalsIgnoreCase(aux.toString())){
                        comboExame.addItem(TipoExame.LEUCOGRAMA);
                        comboExame.setSelectedItem(TipoExame.LEUCOGRAMA);
                    }
                }
                for(int i=0;i<CAMPOS_URINA.length;i++){
                    if(CAMPOS_URINA[i].toString().equalsIgnoreCase(aux.toString())){
                        comboExame.addItem(TipoExame.URINA);
                        comboExame.setSelectedItem(TipoExame.URINA);
                    }
                }
            }
        } else {
            comboExame.removeAllItems();
            comboExame.addItem(TipoExame.GERAL);
            comboExame.addItem(TipoExame.AUDIOMETRIA);
            comboExame.addItem(TipoExame.HEMOGRAMA);
            comboExame.addItem(TipoExame.ERITROGRAMA);
            comboExame.addItem(TipoExame.LEUCOGRAMA);
            comboExame.addItem(TipoExame.URINA);
        }
    }

}
