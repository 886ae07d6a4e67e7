package evtevex.laboratorio.util.parsers.sf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lista de exames do Lab. Sérgio Franco (TXT): cada exame abre com a linha 01SED e traz os campos nas linhas 02S; todos
 * os exames do arquivo ficam gravados para o laboratório, também o último, que termina no fim do arquivo. A
 * importação arquiva a transação: tudo é apagado no fim.
 */
class ParserImportacaoSFrancoTest {

    @TempDir
    File pasta;

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from examessergiofranco where lae_codigo = 94");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void ultimoExameDoArquivoTambemEGravado() throws Exception {
        File arquivo = new File(pasta, "exames.txt");
        Files.writeString(arquivo.toPath(), "01SED GLI       GLICOSE20260101\n"
            + "02SGLI1;\n"
            + "01SED URE       UREIA20260101\n"
            + "02SURE1;\n");
        Variaveis.filialPadrao = "1";
        BancoLocal.conectar();

        ParserImportacaoSFranco.importarExamesSFranco(arquivo.getPath(), 94);

        assertEquals("GLI,URE", BancoLocal.valor("select string_agg(sgf_codigo, ',' order by sgf_codigo) from examessergiofranco where fil_codigo = 1 and lae_codigo = 94"));
    }
}
