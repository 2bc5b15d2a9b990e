// Formats code with the TypeScript language service for t3.utils.typescript.TypeScriptSession.
// Usage: node -e "<this script>" <typescript module dir>. Reads one JSON request a line from stdin,
// {source, caret}, and writes one JSON reply a line: {text, caret} or {error}.
const ts = require(process.argv[process.argv.length - 1]);
const readline = require('readline');

const FILE = 'script.ts';
const OPTIONS = {
  indentSize: 2, tabSize: 2, convertTabsToSpaces: true, newLineCharacter: '\n',
  insertSpaceAfterCommaDelimiter: true, insertSpaceAfterSemicolonInForStatements: true,
  insertSpaceBeforeAndAfterBinaryOperators: true, insertSpaceAfterKeywordsInControlFlowStatements: true,
  insertSpaceAfterFunctionKeywordForAnonymousFunctions: true, placeOpenBraceOnNewLineForFunctions: false,
  placeOpenBraceOnNewLineForControlBlocks: false
};

function format(source, caret) {
  const host = {
    getScriptFileNames: () => [FILE],
    getScriptVersion: () => '1',
    getScriptSnapshot: name => name === FILE ? ts.ScriptSnapshot.fromString(source) : undefined,
    getCurrentDirectory: () => '',
    getCompilationSettings: () => ({}),
    getDefaultLibFileName: () => 'lib.d.ts',
    fileExists: name => name === FILE,
    readFile: name => name === FILE ? source : undefined
  };
  const service = ts.createLanguageService(host, ts.createDocumentRegistry());
  const edits = service.getFormattingEditsForDocument(FILE, OPTIONS);
  // applied from the last to the first, so earlier spans stay where they are
  edits.sort((a, b) => b.span.start - a.span.start);
  let text = source;
  for (const edit of edits) {
    const start = edit.span.start;
    const end = start + edit.span.length;
    text = text.slice(0, start) + edit.newText + text.slice(end);
    if (caret >= end) {
      caret += edit.newText.length - edit.span.length;
    } else if (caret > start) {
      caret = start + Math.min(caret - start, edit.newText.length);
    }
  }
  return { text, caret };
}

readline.createInterface({ input: process.stdin }).on('line', line => {
  let reply;
  try {
    const request = JSON.parse(line);
    reply = format(request.source, request.caret);
  } catch (e) {
    reply = { error: String(e && e.message || e) };
  }
  process.stdout.write(JSON.stringify(reply) + '\n');
});
