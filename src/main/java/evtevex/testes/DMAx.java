/*
 * Console checks for patient-related helpers: main trims a code string by its length, and main_
 * parses a patient XML, prints its stored and recomputed hashes beside a hash of the concatenated
 * field values, then builds a patient through setters and prints its XML.
 */
package evtevex.testes;

import evtevex.integradores.pacientes.DadosPaciente;
import evtevex.util.Funcoes;

import java.util.Date;

public class DMAx {

    public static void main(String[] args) {
        String recipTemp = "a0123456789";
        // A 12-character value keeps characters 1 to 10, an 11-character value drops only the
        // first character, and other lengths stay unchanged; the sample a0123456789 has 11
        // characters and prints 0123456789.
        if (recipTemp.length() == 12){
            recipTemp = recipTemp.substring(1, 11);                                
        } else if (recipTemp.length() == 11){
            recipTemp = recipTemp.substring(1);                                    
        }
        System.out.println(recipTemp);
    }
    public static void main_(String[] args) {
        String xml = "<paciente>" +
                    "<codigo>22800</codigo>" + 
                    "<nome>JOANA FICTICIA DE SOUZA</nome>" +
                    "<sexo>F</sexo>" +
                    "<datanascimento>10/06/1962</datanascimento>" +
                    "<datahoracadastro>28/11/2008H00:00</datahoracadastro>" +
                    "<cidade>PRIMEIRO DE MAIO</cidade>" +
                    "<fone>(43  )3000-0000</fone>" +
                    "<celular>(    )    -    </celular>" +
                    "<fonecomercial>(    )    -    </fonecomercial>" +
                    "<operacao>A</operacao>" +
                    "</paciente>";
        DadosPaciente d = DadosPaciente.getPaciente(xml);
        System.out.println(d.getHash());
        System.out.println(d.calcularHash());
        try {
            // The string is the XML field values joined without separators in tag order, so its
            // hash can be compared with the two lines printed above.
            System.out.println(evtevex.util.StringUtil.calcularCodigoHash("22800JOANA FICTICIA DE SOUZAF10/06/196228/11/2008H00:00PRIMEIRO DE MAIO(43  )3000-0000(    )    -    (    )    -    A"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Builds a patient from the constructor plus setters and prints the XML generated from
        // them.
        d = new DadosPaciente("123756", "Paciente Teste", "F", "I");
        d.setDataHoraCadastro(new Date());
        d.setDataNascimento(Funcoes.stringToDate("30/12/1975"));
        d.setRg("87657-0");
        d.setCpf("111.111.111-11");
        d.setCidade("Maringá");
        d.setEndereco("Rua Exemplo, 100");
        d.setComplemento("sala 1");
        d.setBairro("Centro");
        d.setCEP("00000-000");
        d.setEmail("usuario@empresa.example");
        d.setIdade(30);
        d.setAnoMes("A");
        d.setMae("Nome da mãe");
        d.setPai("Nome do pai");
        d.setFone("(44)30000000");
        d.setFax("(44)30000001");
        d.setCelular("(44)99999999");
        d.setFoneComercial("(44)30000000");
        d.setContato("Nome do contato");
        d.setFoneContato("(44)30000000");
        d.setObservacao("Alguma observação");
        d.setCodigoApoiado("9987766");
        System.out.println(d.getXML());
    }

}
