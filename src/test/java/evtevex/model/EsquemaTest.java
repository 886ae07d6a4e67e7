/*
 * Walks the directory of compiled program classes and loads, without initializing, every top-level
 * class marked @DataBaseTable. For each one it reads the columns of its table in the public schema
 * through JDBC metadata. Any missing table, or any @DataBaseField column the table lacks, is
 * collected into one sorted set. The single assertion then reports every gap at once instead of
 * stopping at the first.
 */
package evtevex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseTable;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * O banco carregado de evtevex.sql tem cada tabela de @DataBaseTable e cada coluna de @DataBaseField das classes
 * compiladas: um VO cuja coluna falta no esquema falha aqui.
 */
class EsquemaTest {

    @Test
    void cadaTabelaEColunaDosVOsExisteNoBanco() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        // A TreeSet keeps the failure message sorted and drops duplicates.
        Set<String> faltando = new TreeSet<String>();
        try {
            DatabaseMetaData meta = st.getConnection().getMetaData();
            for (Class<?> classe : classesComTabela()) {
                // Lower-casing is needed because PostgreSQL stores unquoted names in lower case,
                // and the metadata lookup compares names exactly.
                String tabela = classe.getAnnotation(DataBaseTable.class).value().trim().toLowerCase();
                Set<String> colunas = colunas(meta, tabela);
                // No columns means no table. Its fields are skipped, so a missing table is
                // reported once, not once per column.
                if (colunas.isEmpty()) {
                    faltando.add(tabela + " (" + classe.getName() + ")");
                    continue;
                }
                // Only fields declared on the class itself are checked, not inherited ones.
                for (Field f : classe.getDeclaredFields()) {
                    if (f.isAnnotationPresent(DataBaseField.class)) {
                        String coluna = f.getAnnotation(DataBaseField.class).value().trim().toLowerCase();
                        if (!colunas.contains(coluna)) {
                            faltando.add(tabela + "." + coluna + " (" + classe.getName() + ")");
                        }
                    }
                }
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        assertEquals(new TreeSet<String>(), faltando);
    }

    private static Set<String> colunas(DatabaseMetaData meta, String tabela) throws SQLException {
        Set<String> colunas = new HashSet<String>();
        ResultSet rs = meta.getColumns(null, "public", tabela, null);
        try {
            while (rs.next()) {
                colunas.add(rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        return colunas;
    }

    // As classes do programa (target/classes) marcadas com @DataBaseTable
    private static List<Class<?>> classesComTabela() throws Exception {
        Path raiz = new File(DataBaseTable.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        List<Class<?>> classes = new ArrayList<Class<?>>();
        try (Stream<Path> arquivos = Files.walk(raiz)) {
            for (Path p : (Iterable<Path>) arquivos::iterator) {
                String nome = raiz.relativize(p).toString();
                // Skips anything that is not a class file, and nested or anonymous classes, whose
                // names contain $.
                if (!nome.endsWith(".class") || nome.contains("$")) {
                    continue;
                }
                // Cuts the 6 characters of ".class" and turns path separators into dots, so
                // evtevex/model/X.class becomes evtevex.model.X.
                nome = nome.substring(0, nome.length() - 6).replace(File.separatorChar, '.');
                Class<?> classe;
                try {
                    // With initialize set to false, no static initializers run. Any class that
                    // fails to load is skipped, not reported.
                    classe = Class.forName(nome, false, EsquemaTest.class.getClassLoader());
                } catch (Throwable t) {
                    continue;
                }
                if (classe.isAnnotationPresent(DataBaseTable.class)) {
                    classes.add(classe);
                }
            }
        }
        return classes;
    }
}
