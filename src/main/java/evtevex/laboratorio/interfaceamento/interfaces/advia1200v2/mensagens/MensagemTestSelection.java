/*
 * Builds the outgoing test selection frame that lists which tests to run for one sample. Callers
 * create it with a sample ID and a registration code, add tests and optionally set patient fields,
 * then call getTextoMensagem. That method lays every field out at a fixed width in the BaseEnvio
 * buffer and lets BaseEnvio add the framing. Unset fields fall back to male, serum and dilution
 * 1.0, with blanks for age, date and comments.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Montagem da mensagem de solicitação ao equipamento para realizar o exame
 *
 */
public class MensagemTestSelection implements IMensagemEnvio
{
    /**
     * The buffer is reused across calls; getTextoMensagem clears it first.
     */
    private BaseEnvio base;
    private Tipos tipo = Tipos.TEST_SELECTION;
    
    private String sampleId;
    private RegistrationData registrationData;
    private List<RequestTest> tests;
    /**
     * Integer rather than int, so an unset age can be sent as a blank field.
     */
    private Integer age;
    private Sex sex = Sex.MALE;
    private Date bloodSamplingDate;
    private SampleClassification sampleClassification = SampleClassification.BLOOD_SERUM;
    private float dilutionCoefficient = 1.0f;
    private String comment1;
    private String comment2;

    public MensagemTestSelection(String sampleId, RegistrationData registrationData)
    {
        // A null sampleId throws NullPointerException here; surrounding spaces are dropped before
        // the value goes into the 13-character field.
        this.sampleId = sampleId.trim();
        this.registrationData = registrationData;
        
        this.base = new BaseEnvio(tipo);
        this.tests = new ArrayList<RequestTest>();
    }
    
    /**
     * Tests are sent in the order added; duplicates are not filtered.
     */
    public void addTest(int testNumber, TestCondition testCondition)
    {
        this.tests.add(new RequestTest(testNumber, testCondition));
    }

    public String getSampleId()
    {
        return sampleId;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    public void setSex(Sex sex)
    {
        this.sex = sex;
    }

    public void setBloodSamplingDate(Date bloodSamplingDate)
    {
        this.bloodSamplingDate = bloodSamplingDate;
    }

    public void setSampleClassification(SampleClassification sampleClassification)
    {
        this.sampleClassification = sampleClassification;
    }

    public void setDilutionCoefficient(float dilutionCoefficient)
    {
        this.dilutionCoefficient = dilutionCoefficient;
    }

    public void setComment1(String comment1)
    {
        // Accents are removed when the comment is set, so the stored text is what gets sent.
        this.comment1 = StringUtil.removerAcentos(comment1);
    }

    public void setComment2(String comment2)
    {
        this.comment2 = StringUtil.removerAcentos(comment2);
    }

    @Override
    public String getTextoMensagem(int frameNumber, boolean finalFrame)
    {
        // Clearing first makes a second call produce the same data instead of appending a second
        // copy.
        this.base.limpa();
        
        // Each addDataItem pads with spaces to its width and cuts longer values, so every field
        // keeps its position; null values become blanks.
        this.base.addDataEspaco(1);
        this.base.addDataItem(2, "01"); //Laboratory Specific Data
        this.base.addDataItem(2, "01"); //ADVIA 1200 Specific Data
        // The count comes from the tests list, so all tests must be added before this call.
        this.base.addDataItem(3, Funcoes.preencheZero(tests.size(), 3)); //Number of test
        this.base.addDataItem(1, "N"); //Job Control Information
        this.base.addDataItem(1, registrationData.getId());
        this.base.addDataItem(13, sampleId);
        this.base.addDataEspaco(7); //Reserved
        this.base.addDataItem(16, comment1);
        this.base.addDataItem(16, comment2);
        this.base.addDataItem(1, sex.getId());
        // Age and dilution use the ESQUERDA orientation, unlike the DIREITA default used by the
        // other fields.
        this.base.addDataItem(3, (age != null) ? String.valueOf(age) : "", BaseEnvio.Orientacoes.ESQUERDA);
        this.base.addDataItem(8, (bloodSamplingDate != null) ? Funcoes.formataData("yyyyMMdd", bloodSamplingDate) : "");
        // Rounded to one decimal: 2.345 becomes 23.45, rounds to 23, then 2.3, and is sent as
        // "2.3"; the default 1.0 is sent as "1.0".
        this.base.addDataItem(4, String.valueOf(((float) Math.round(dilutionCoefficient * 10)) / 10), BaseEnvio.Orientacoes.ESQUERDA);
        this.base.addDataItem(1, sampleClassification.getId());
        this.base.addDataItem(1, "1"); //Patient Classification
        
        // Each requested test adds a 4-character block: three characters for the test number from
        // preencheZero, then its condition letter.
        for (RequestTest test : tests) {
            this.base.addDataItem(3, Funcoes.preencheZero(test.getTestNumber(), 3));
            this.base.addDataItem(1, test.getTestCondition().getId());
        }
        
        this.base.addDataEspaco(1); //Test Line Break
        
        // BaseEnvio prefixes STX, the frame number and the type letter, then appends ETX for the
        // final frame or ETB otherwise. After that come two spaces reserved for the checksum and
        // the line terminator.
        return this.base.getTextoMensagem(frameNumber, finalFrame);
    }

    @Override
    public Tipos getTipo()
    {
        return this.tipo;
    }
    
    @Override
    public String toString()
    {
        // Lists the sample and each test's number and condition through RequestTest.toString.
        return this.getClass().getSimpleName() + "[sampleId: " + this.sampleId + "; chemistryNumbers: " + StringUtil.implode(this.tests, ", ") + "]";
    }
    
    private class RequestTest
    {
        private int testNumber;
        private TestCondition testCondition;

        public RequestTest(int testNumber, TestCondition testCondition)
        {
            this.testNumber = testNumber;
            this.testCondition = testCondition;
        }

        public int getTestNumber()
        {
            return testNumber;
        }

        public TestCondition getTestCondition()
        {
            return testCondition;
        }
        
        @Override
        public String toString()
        {
            return this.getClass().getSimpleName() + "[testNumber: " + this.testNumber + "; testCondition: " + this.testCondition + "]";
        }
    }
    
    /**
     * The id of each enum below is what gets written into that enum's one-character field.
     */
    public enum TestCondition
    {
        M_ANALYTICAL("M"),
        D_REANALYSIS("D"),
        U_REANALYSIS("U");
        
        private String id;

        private TestCondition(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
    
    public enum RegistrationData
    {
        NEW_REQUEST("0"),
        TEST_ADDITION("1"),
        NO_REQUEST("2"),
        SAMPLE_DELETION("3");
        
        private String id;

        private RegistrationData(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
    
    public enum Sex
    {
        MALE("M"),
        FEMALE("F");
        
        private String id;

        private Sex(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
    
    public enum SampleClassification
    {
        BLOOD_SERUM("1"), //blood serum or plasma
        URINE("2"); 
        
        private String id;

        private SampleClassification(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
}
