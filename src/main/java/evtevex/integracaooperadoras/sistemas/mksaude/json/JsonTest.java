/*
 * Exercises JSONBuilder by building three records of three exams each, printing the resulting
 * JSON, and then passing a sample message to salvarErro, which only prints the SQL update it
 * builds. Any exception is caught and discarded by main.
 */
package evtevex.integracaooperadoras.sistemas.mksaude.json;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonTest {

    public static void main(String[] args) {
        try {
            // qtde is not incremented after the last exam of each record, so the records get
            // quantities 1,2,3 then 3,4,5 then 5,6,7.
            int qtde = 1;
            JSONBuilder builder = new JSONBuilder();
            builder.adicionarHeader("operadoraOrigemTeste", "prestadorOrigemTeste", "sistemaOrigemTeste", "dataHoraTeste");
            builder.abrirRegistro();
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            builder.fecharRegistro("tipoOperacaoTeste", "nr_CartaobeneficiarioTeste", "nrAutorizacaoOperadora", "anexoTeste",
                    "formatoArquivoTeste");
            builder.abrirRegistro();
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            builder.fecharRegistro("tipoOperacaoTeste", "nr_CartaobeneficiarioTeste", "nrAutorizacaoOperadora", "anexoTeste",
                    "formatoArquivoTeste");
            builder.abrirRegistro();
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            qtde++;
            builder.adicionarExame(new Exame("codigoDaTabela" + qtde, "codigoDoExame" + qtde, qtde));
            builder.fecharRegistro("tipoOperacaoTeste", "nr_CartaobeneficiarioTeste", "nrAutorizacaoOperadora", "anexoTeste",
                    "formatoArquivoTeste");
            
            JSONObject json = builder.build();
            System.out.println(json.toString());
            
            // The response object only supplies the "motivo" text passed to salvarErro; its
            // "status" value is not read.
            JSONObject response = new JSONObject();
            response.put("status", true);
            response.put("motivo", "Aconteceu tal coisa.");
            
            // An empty list is passed, so no log codes go into the IN clause.
            salvarErro(response.getString("motivo"), new ArrayList<>());
        } catch (Exception e) {
        }
    }
    
    private static void salvarErro(String erro, ArrayList<LogIntegracaoOperadora> logs) {
        StringBuilder sql = new StringBuilder();
        // String.valueOf turns a null message into the text "null", and single quotes are doubled
        // so the message stays inside the SQL literal.
        sql.append("update exportaintegracaooperadora set eio_retorno = '").append(String.valueOf(erro).replace("'", "''")).append("'");
        sql.append(" where eio_codigo in (");
        for (LogIntegracaoOperadora log : logs) {
            sql.append(log.getCodigoLog()).append(",");
        }
        // Removes the trailing comma after the last code, e.g. codes 7 and 9 give "in (7,9," and
        // then "in (7,9". With an empty list no comma was added, so the "(" is removed instead.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(") ");
        System.out.println(sql.toString());
        // logs.get(0) throws IndexOutOfBoundsException on an empty list, so only the first print
        // runs; the exception reaches main's catch block.
        sql.append("and fil_codigo = ").append(logs.get(0).getCodigoFilial());
        System.out.println(sql.toString());
    }
}
