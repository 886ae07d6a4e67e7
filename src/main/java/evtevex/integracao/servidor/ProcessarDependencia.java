/*
 * Builds, for a list of SQL dependencies reported by a branch, insert commands from the rows this
 * database holds for each dependency. For each one, the failing message is parsed for a table and
 * a where clause, the matching rows are read and turned into an insert, and the insert is
 * encrypted and then compressed before it joins the reply. Any dependency that yields no insert
 * aborts the whole list with an exception.
 */
package evtevex.integracao.servidor;

import evtevex.comum.Conexao;
import evtevex.integracao.apijalisintegracao.dto.ComandoPendenciaDTO;
import evtevex.integracao.apijalisintegracao.dto.DependenciaSQLDTO;
import evtevex.service.integracaoaplicativo.IntegracaoAplicativoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ProcessarDependencia {
    
    private ProcessarDependencia() {
    }

    /**
     * Commands keep the order of the dependencies, and one failure discards everything built so
     * far.
     */
    public static ComandoPendenciaDTO executar(String codFilial, List<DependenciaSQLDTO> dependencias) throws Exception {
        List<String> comandos = new ArrayList<>();
        for (DependenciaSQLDTO dependencia : dependencias) {
            String comando = resolverDependencia(dependencia);
            if (!Funcoes.textoVazio(comando)) {
                //criptografar e compactar o comandos
                comando = new IntegracaoAplicativoService().encript(comando);
                comando = StringUtil.compactar(comando);
                comandos.add(comando);
            } else {
                throw new Exception("Falha ao converter comando para INSERT >> " + dependencia.getMessageException());
            }
        }

        return new ComandoPendenciaDTO(codFilial, comandos);
    }

    /**
     * Returns the insert text, or null when reading or converting the rows fails. It throws when
     * no table or where clause can be extracted from the message.
     */
    private static String resolverDependencia(DependenciaSQLDTO dependencia) throws Exception {
        
        String excecao = dependencia.getMessageException();
        String tabela = DBUtil.getTabelaExcecao(excecao);
        String where = DBUtil.getWhereExcecao(excecao, tabela);
        
        if (Funcoes.textoVazio(tabela)) {
            throw new Exception("A tabela da dependência não pôde ser extraída.\n" + excecao);
        }
        
        if (Servidor2.debug) {
            System.out.println("Tabela da depedência = " + "\"" + tabela + "\".");
        }
        
        if (Funcoes.textoVazio(where)) {
            throw new Exception("A cláusula where da dependência não pôde ser extraída.\n" + excecao);
        }
        
        if (Servidor2.debug) {
            System.out.println("Cláusula where da dependência = " + "\"" + where + "\".");
        }
        
        StringBuilder sql = new StringBuilder();
        
        // Example: table exame with where codigo = 5 gives select * from exame where codigo = 5.
        sql.append(" select * from ").append(tabela);
        sql.append("  where ").append(where);
        
        String insert = "";
        Statement st = Conexao.getStatement();
        
        try {
            insert = DBUtil.getInsertDeSelect(st, sql.toString());
        } catch (Exception e) {
            // A conversion failure becomes null, which executar reports with the dependency's
            // message. Conexao.anulaSQL runs in every case afterwards.
            insert = null;
        } finally {
            Conexao.anulaSQL();
        }
        
        return insert;
    }

}
