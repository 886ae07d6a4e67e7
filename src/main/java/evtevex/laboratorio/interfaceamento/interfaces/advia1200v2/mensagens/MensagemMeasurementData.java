/*
 * Parses the data section of a received result frame into the sample ID, two comments and a map of
 * results keyed by test number. The constructor reads fixed positions whose offsets depend on two
 * configuration flags. It reports malformed input through the listener's fireExcecaoEncontrada
 * instead of throwing, and in that case returns early with sampleId and the comments still null
 * and the map empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

import evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.InterfaceListener;
import evtevex.util.Funcoes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Tratamento da mensagem recebida com os resultados
 *
 */
public class MensagemMeasurementData
{
    private String sampleId;
    private IdClassification idClassification;
    private Date inspectionDate;
    private String comment1;
    private String comment2;
    private Map<Integer, TestResult> testsResultsByTestNumber;
    
    private int numberTests;

    public MensagemMeasurementData(BaseRecebimento baseRecebimento, InterfaceConfiguracao configuracao, InterfaceListener interfaceListener)
    {
        String data = baseRecebimento.getData();
        
        this.testsResultsByTestNumber = new HashMap<Integer, TestResult>();
        // Header: the test count is three digits at positions 5–7, and the inspection date is
        // yyyyMMdd at positions 8–15.
        this.numberTests = Integer.parseInt(data.substring(5, 8));
        this.inspectionDate = Funcoes.stringToDate("yyyyMMdd", data.substring(8, 16));
        // The classification character is at position 16 when the new classification flag is set
        // and at 17 otherwise; an unknown character yields null.
        if (configuracao.isNovaClassificacao()) {
            this.idClassification = IdClassification.getValueById(data.substring(16, 17));
        } else {
            this.idClassification = IdClassification.getValueById(data.substring(17, 18));
        }
        
        //não faz o parse a seguir só para evitar erro.
        // O erro poderá ser caso a mensagem possua com tamanho menor que o padrão quando é
        // usado o novo formato que implica em um deslocamento de 6posições na mensagem.
        String sampleClassification = data.substring(16, 17);
        // With the new format the character at 16 must be a digit; with the old format the check
        // moves to position 22. Either failure stops parsing before any fixed field is read.
        if ( !Funcoes.isNumeric(sampleClassification) && configuracao.getNovoFormato()) {
            interfaceListener.fireExcecaoEncontrada("Mensagem com tamanho menor que o padrão verifique as configurações do Evtevex e tente habilitar a opção do novo formato!");
            return;
        } else if (!configuracao.getNovoFormato()) {
            sampleClassification = data.substring(22, 23);
            if ( !Funcoes.isNumeric(sampleClassification)) {
                interfaceListener.fireExcecaoEncontrada("Mensagem com tamanho menor que o padrão verifique as configurações do Evtevex e tente habilitar a opção do novo formato!");
                return;
            }
        }
        
        // These are the old-format offsets. The new format shifts every header field 6 positions
        // left and shrinks the test block stride from 19 to 15 characters.
        int iSampleId = 24; // formato com a classificação do sample
        int iComment1 = 38;
        int iComment2 = 54;
        int iTests = 94;
        int ip = 19;
        if (configuracao.getNovoFormato()) {
            iSampleId = 18;
            iComment1 = 32;
            iComment2 = 48;
            iTests = 88;
            ip = 15;
        }
        // Both comments must fit, so the data must reach 70 characters in the old format and 64 in
        // the new one.
        if (data.length() < iComment2 + 16) {
            interfaceListener.fireExcecaoEncontrada("Mensagem com tamanho menor que o padrão verifique as configurações do Evtevex e tente habilitar a opção do novo formato!");
            return;
        }
        this.sampleId = data.substring(iSampleId, iSampleId + 13).trim() ;
        this.comment1 = data.substring(iComment1, iComment1 + 16).trim();
        this.comment2 = data.substring(iComment2, iComment2 + 16).trim();
        
        int iString;
        
        // Block i starts at iTests + ip*i, so the second test in the old format starts at 94 + 19
        // = 113. Inside a block, characters 0–2 hold the test number, 4–11 the result and 12–14
        // the mark.
        for (int i = 0; i < numberTests; i++) {
            iString = iTests + (ip * i);
            // A block shorter than 15 characters ends the loop: results already parsed are kept
            // and the rest are dropped.
            if (data.length() < iString + 15) {
                interfaceListener.fireExcecaoEncontrada("Bloco da mensagem de resultado incompleto " + data);
                break;
            }
            String test = data.substring(iString, iString + 3).trim();
            // A blank test number skips only this block; a non-numeric one makes parseInt throw
            // NumberFormatException.
            if (Funcoes.textoVazio(test)) {
                interfaceListener.fireExcecaoEncontrada("Bloco da mensagem de resultado sem o alternativo do exame " + data);
                continue;
            }
            int testNumber = Integer.parseInt(test);
            String resultString = data.substring(iString + 4, iString + 12).trim();
            String mark = data.substring(iString + 12, iString + 15);
            
            Float result = null;
            boolean overflow = false;
            // An all-slash result field marks overflow and leaves the result null; a blank field
            // also gives null, but without the overflow flag.
            if (resultString.contains("////////")) {
                overflow = true;
            } else {
                result = resultString.trim().isEmpty() ? null : Float.parseFloat(resultString);
            }

            // A repeated test number replaces the earlier entry.
            this.testsResultsByTestNumber.put(testNumber, new TestResult(result, mark, overflow));
        }
    }

    public String getSampleId()
    {
        return sampleId;
    }

    public IdClassification getIdClassification()
    {
        return idClassification;
    }

    public Date getInspectionDate()
    {
        return inspectionDate;
    }

    public String getComment1()
    {
        return comment1;
    }

    public String getComment2()
    {
        return comment2;
    }

    public Map<Integer, TestResult> getTestsResultsByTestNumber()
    {
        return testsResultsByTestNumber;
    }
    
    /**
     * Holds one test's value, its untrimmed three-character mark and the overflow flag; the result
     * is null for blank or overflowed fields.
     */
    public class TestResult
    {
        private Float result;
        private String mark;
        private boolean overflow;

        public TestResult(Float result, String mark, boolean overflow)
        {
            this.result = result;
            this.mark = mark;
            this.overflow = overflow;
        }

        public Float getResult()
        {
            return result;
        }

        public String getMark()
        {
            return mark;
        }

        public boolean isOverflow()
        {
            return overflow;
        }
        
    }
}
